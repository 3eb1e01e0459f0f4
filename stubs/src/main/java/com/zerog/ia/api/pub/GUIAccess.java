// Stand-in for the installer runtime (com.zerog.ia), which is commercial and not available here:
// the installer window as custom code sees it.
package com.zerog.ia.api.pub;

import java.awt.Frame;

public interface GUIAccess {

    Frame getFrame();

    void goNext();

    void goPrevious();

    void setNextButtonEnabled(boolean enabled);

    void setPreviousButtonEnabled(boolean enabled);

    void setPreviousButtonVisible(boolean visible);

    void setExitButtonVisible(boolean visible);
}
