// Stand-in for the installed product's deployment steps, which ship with the product and are not available here:
// loads the modules of a patch in their deployment order.
loadModulesOrdered = { List modules, Closure load -> moduleOrder(modules).each(load) }
