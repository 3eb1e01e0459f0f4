// Environment shared by the groovy steps of a patch.
installroot = System.getProperty("installroot")
