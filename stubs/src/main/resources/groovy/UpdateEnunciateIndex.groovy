// Stand-in for the installed product's deployment steps, which ship with the product and are not available here:
// rebuilds the index of the web service documentation.
println "update_enunciate_index: " + System.getProperty("installroot")
