// Stand-in for the installed product's deployment steps, which ship with the product and are not available here:
// helpers of the groovy steps.
fileUnder = { String root, String path -> new File(root, path) }
