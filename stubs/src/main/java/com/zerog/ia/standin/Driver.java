// Stand-in for the installer runtime (com.zerog.ia), which is commercial and not available here:
// the host's part in running custom code. It creates the action, rule or panel named on the
// command line (several, comma-separated, run in turn like an install sequence, until one does not
// end with 0) with its no-argument constructor, hands it a proxy over the variables given,
// calls it (install, evaluateRule, or setupUI in a window whose Back/Next call okToGoPrevious/
// okToContinue) and prints the variables afterwards.
package com.zerog.ia.standin;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.CustomCodeRule;
import com.zerog.ia.api.pub.CustomCodeRuleProxy;
import com.zerog.ia.api.pub.GUIAccess;
import com.zerog.ia.api.pub.InstallAborted;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.installer.util.VariableManager;

/**
 * <pre>
 * java com.zerog.ia.standin.Driver &lt;class&gt;[,&lt;class&gt;...] [--resources &lt;dir&gt;] [--load &lt;file.properties&gt;] [NAME=value ...]
 * </pre>
 * Before the given variables, the runtime's own are set: <code>prop.&lt;name&gt;</code> for each
 * system property, <code>lax.nl.env.&lt;NAME&gt;</code> for each environment variable and
 * <code>INSTALLER_UI</code> (swing, or silent without a display), <code>INSTALLER_LAUNCH_DIR</code>
 * (the working directory) and <code>EMPTY_STRING</code> (the empty string). Resources the code asks the
 * installer for are looked up in the --resources directory, then on the class path. Exit code: 0;
 * 1 for a rule that is false, a non-fatal failure or Exit; the abort code when the code aborts.
 */
public final class Driver {

    private Driver() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: java " + Driver.class.getName()
                    + " <action|rule|panel class>[,<class>...] [--resources <dir>] [--load <file.properties>] [NAME=value ...]");
            System.exit(2);
        }
        VariableManager vars = VariableManager.getInstance();
        Map<String, Object> seeded = new HashMap<String, Object>();
        for (Map.Entry<Object, Object> e : System.getProperties().entrySet()) {
            seeded.put("prop." + e.getKey(), e.getValue().toString());
        }
        for (Map.Entry<String, String> e : System.getenv().entrySet()) {
            seeded.put("lax.nl.env." + e.getKey(), e.getValue());
        }
        seeded.put("INSTALLER_UI", GraphicsEnvironment.isHeadless() ? "silent" : "swing");
        seeded.put("INSTALLER_LAUNCH_DIR", System.getProperty("user.dir"));
        seeded.put("EMPTY_STRING", "");
        for (Map.Entry<String, Object> e : seeded.entrySet()) {
            vars.setVariable(e.getKey(), e.getValue());
        }
        ClassLoader resources = null;
        for (int i = 1; i < args.length; i++) {
            if (args[i].equals("--resources") && i + 1 < args.length) {
                resources = new URLClassLoader(new URL[] { new File(args[++i]).toURI().toURL() },
                        Thread.currentThread().getContextClassLoader());
            } else if (args[i].equals("--load") && i + 1 < args.length) {
                Properties p = new Properties();
                try (InputStream in = new FileInputStream(args[++i])) {
                    p.load(in);
                }
                for (String name : p.stringPropertyNames()) {
                    vars.setVariable(name, p.getProperty(name));
                }
            } else if (args[i].indexOf('=') > 0) {
                vars.setVariable(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
            } else {
                throw new IllegalArgumentException("not NAME=value: " + args[i]);
            }
        }
        int exitCode = 0;
        String[] classes = args[0].split(",");
        for (int i = 0; i < classes.length && exitCode == 0; i++) {
            Object code = Class.forName(classes[i]).getDeclaredConstructor().newInstance();
            try {
                exitCode = run(code, resources);
            } catch (InstallAborted e) {
                System.out.println("aborted: exit code " + e.getExitCode());
                exitCode = e.getExitCode();
            }
        }
        System.out.println("-- variables:");
        for (Map.Entry<String, Object> e : vars.getSortedVariables().entrySet()) {
            if (!e.getValue().equals(seeded.get(e.getKey()))) {
                System.out.println(e.getKey() + "=" + e.getValue());
            }
        }
        System.exit(exitCode);
    }

    private static int run(Object code, ClassLoader resources) throws Exception {
        if (code instanceof CustomCodeRule) {
            CustomCodeRule.setCustomCodeRuleProxy(new CustomCodeRuleProxy(null, resources));
            boolean result = ((CustomCodeRule) code).evaluateRule();
            System.out.println("rule " + code.getClass().getName() + ": " + result);
            return result ? 0 : 1;
        }
        if (code instanceof CustomCodeAction) {
            Window window = GraphicsEnvironment.isHeadless() ? null : new Window(null);
            InstallerProxy proxy = new InstallerProxy(window, resources);
            CustomCodeAction.setInstallerProxy(proxy);
            try {
                ((CustomCodeAction) code).install(proxy);
            } catch (InstallException e) {
                System.out.println(e.getClass().getSimpleName() + ": " + e.getMessage());
                return 1;
            } finally {
                if (window != null) {
                    window.frame.dispose();
                }
            }
            System.out.println("action " + code.getClass().getName() + ": done");
            return 0;
        }
        if (code instanceof CustomCodePanel) {
            CustomCodePanel panel = (CustomCodePanel) code;
            if (GraphicsEnvironment.isHeadless()) {
                CustomCodePanelProxy proxy = new CustomCodePanelProxy(null, resources);
                CustomCodePanel.setCustomCodePanelProxy(proxy);
                panel.setupUI(proxy);
                panel.panelIsDisplayed();
                boolean next = panel.okToContinue();
                System.out.println("panel " + panel.getClass().getName() + ": okToContinue=" + next);
                return next ? 0 : 1;
            }
            Window window = new Window(panel);
            CustomCodePanelProxy proxy = new CustomCodePanelProxy(window, resources);
            CustomCodePanel.setCustomCodePanelProxy(proxy);
            SwingUtilities.invokeAndWait(() -> window.show(proxy));
            window.done.await();
            if (window.aborted != null) {
                throw window.aborted;
            }
            System.out.println("panel " + panel.getClass().getName() + ": " + window.result);
            return window.result.equals("Exit") ? 1 : 0;
        }
        throw new IllegalArgumentException(code.getClass().getName() + " is no action, rule or panel");
    }

    /** The installer window: the panel between Back, Next and Exit. */
    private static final class Window implements GUIAccess {
        final JFrame frame = new JFrame();
        final CustomCodePanel panel;
        final JButton back = new JButton("Back");
        final JButton next = new JButton("Next");
        final JButton exit = new JButton("Exit");
        final CountDownLatch done = new CountDownLatch(1);
        volatile String result;
        volatile InstallAborted aborted;

        Window(CustomCodePanel panel) {
            this.panel = panel;
        }

        void show(CustomCodePanelProxy proxy) {
            frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            frame.getContentPane().add(panel, BorderLayout.CENTER);
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            buttons.add(exit);
            buttons.add(back);
            buttons.add(next);
            frame.getContentPane().add(buttons, BorderLayout.SOUTH);
            back.addActionListener(e -> goPrevious());
            next.addActionListener(e -> goNext());
            exit.addActionListener(e -> finish("Exit"));
            frame.setSize(760, 560);
            frame.setLocationRelativeTo(null);
            if (!panel.setupUI(proxy)) {
                finish("skipped");
                return;
            }
            frame.setTitle(panel.getTitle());
            frame.setVisible(true);
            panel.panelIsDisplayed();
        }

        void finish(String how) {
            result = how;
            frame.dispose();
            done.countDown();
        }

        public Frame getFrame() {
            return frame;
        }

        public void goNext() {
            leave(panel::okToContinue, "Next");
        }

        public void goPrevious() {
            leave(panel::okToGoPrevious, "Back");
        }

        /** Closes the window the way given when the panel lets go, or when its code aborts. */
        private void leave(java.util.function.BooleanSupplier ok, String how) {
            try {
                if (ok.getAsBoolean()) {
                    finish(how);
                }
            } catch (InstallAborted e) {
                aborted = e;
                finish("aborted");
            }
        }

        public void setNextButtonEnabled(boolean enabled) {
            next.setEnabled(enabled);
        }

        public void setPreviousButtonEnabled(boolean enabled) {
            back.setEnabled(enabled);
        }

        public void setPreviousButtonVisible(boolean visible) {
            back.setVisible(visible);
        }

        public void setExitButtonVisible(boolean visible) {
            exit.setVisible(visible);
        }
    }
}
