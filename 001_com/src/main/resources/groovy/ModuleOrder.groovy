// Order in which the modules of a patch are deployed: as listed.
moduleOrder = { List modules -> modules }
