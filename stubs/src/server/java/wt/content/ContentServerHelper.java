// Stand-in for the application server's content service (writing): stores content for a holder
// and writes content to files.
package wt.content;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import wt.fc.ObjectStore;
import wt.util.WTException;

public class ContentServerHelper {
    public interface ContentServerService {
        ApplicationData updateContent(ContentHolder holder, ApplicationData content) throws WTException;

        void writeContentStream(ApplicationData content, String path) throws WTException, IOException;
    }

    public static final ContentServerService service = new ContentServerService() {
        /** Stores the content and links it to the stored holder; new primary content replaces the holder's primary content. */
        public ApplicationData updateContent(ContentHolder holder, ApplicationData content) throws WTException {
            ApplicationData primary = "PRIMARY".equals(content.getRole()) ? ContentHelper.getPrimary(holder) : null;
            if (primary != null) {
                HolderToContent.unlink(holder, primary);
                ObjectStore.get().delete(primary);
            }
            ObjectStore.get().store(content);
            ObjectStore.get().store(new HolderToContent(holder.getPersistInfo().getObjectIdentifier().getId(), content.getPersistInfo().getObjectIdentifier().getId()));
            return content;
        }

        public void writeContentStream(ApplicationData content, String path) throws WTException, IOException {
            try (OutputStream out = new FileOutputStream(path)) {
                out.write(content.getContent());
            }
        }
    };
}
