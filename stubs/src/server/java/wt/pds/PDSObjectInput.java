// Stand-in for the application server's object input of stored (blobbed) objects.
package wt.pds;

import java.io.ObjectInput;

/** An object input that reads stored object data. */
public interface PDSObjectInput extends ObjectInput {
}
