// Rebuilds the index of the web service documentation.
println "update_enunciate_index: " + System.getProperty("installroot")
