// Stand-in for the installer runtime (com.zerog.ia), which is commercial and not available here:
// the runtime's product registry service. The stand-in offers none (getService returns null for it).
package com.zerog.ia.api.pub;

public interface SimpleRegistryManager {
}
