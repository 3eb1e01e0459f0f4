// Helpers of the groovy steps.
fileUnder = { String root, String path -> new File(root, path) }
