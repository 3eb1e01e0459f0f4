// Stand-in for the installed product's deployment steps, which ship with the product and are not available here:
// order in which the modules of a patch are deployed: as listed.
moduleOrder = { List modules -> modules }
