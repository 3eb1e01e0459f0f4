// Loads the modules of a patch in their deployment order.
loadModulesOrdered = { List modules, Closure load -> moduleOrder(modules).each(load) }
