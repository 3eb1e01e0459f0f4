// Stand-in for the installed product's deployment steps, which ship with the product and are not available here:
// environment shared by the groovy steps of a patch.
installroot = System.getProperty("installroot")
