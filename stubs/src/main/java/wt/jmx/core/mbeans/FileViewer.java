// Stand-in for the application server's FileViewer: an MBean that shows a (log) file.
package wt.jmx.core.mbeans;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.management.NotCompliantMBeanException;

import wt.jmx.core.SelfAwareMBean;

public class FileViewer extends SelfAwareMBean implements FileViewerMBean {

    private final File file;

    protected FileViewer(File file) throws NotCompliantMBeanException {
        super(FileViewerMBean.class);
        this.file = file;
    }

    public static SelfAwareMBean newFileViewer(File file) {
        try {
            return new FileViewer(file);
        } catch (NotCompliantMBeanException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String[][] getObjectNameSuffix() {
        return new String[][] { { "wt.fileViewer", file.getName() } };
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    public long getSize() {
        return file.length();
    }

    public long getLastModified() {
        return file.lastModified();
    }

    public String[] tail(int lines) {
        try {
            List<String> all = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            List<String> last = all.subList(Math.max(0, all.size() - lines), all.size());
            return last.toArray(new String[last.size()]);
        } catch (IOException e) {
            return new String[] { e.toString() };
        }
    }
}
