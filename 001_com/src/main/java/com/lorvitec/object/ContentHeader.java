package com.lorvitec.object;

import com.lorvitec.log.LogWriter;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.mail.internet.MimeUtility;
import javax.xml.soap.AttachmentPart;

/**
 * Holds the Content-Type and Content-Disposition values of one MIME part, read from a SOAP
 * attachment or from header lines of an IeInputStream. A field stays null when its header or
 * parameter is absent.
 */
public class ContentHeader {


  /**
   * application/lorvitec-soap
   */
  public static final String APPLICATION_LORVITEC_SOAP = "application/lorvitec-soap";

  /**
   * application/java-serialized-object
   */
  public static final String APPLICATION_JAVA = "application/java-serialized-object";

  /**
   * Blob-Results
   */
  public static final String BLOB_OBJECT = "Blob-Results";

  /**
   * EXCEPTION_OBJECT = "exception";
   */
  public static final String EXCEPTION_OBJECT = "exception";

  /**
   * request
   */
  public static final String REQUEST_OBJECT = "request";

  /**
   * RESULT_OBJECT = "result";
   */
  public static final String RESULT_OBJECT = "result";

  /**
   * VDB_OBJECT = "object";
   */
  public static final String VDB_OBJECT = "object";

  // Constant for delimiting boundary string
  private static final String BOUNDARY = "boundary=";
  private static final int BOUNDARY_LEN = BOUNDARY.length();
  private static final String CHARSET = "charset=";
  private static final int CHARSET_LEN = CHARSET.length();

  /**
   * Set from the Content-Type boundary parameter, without surrounding quotes.
   */
  public String blobBoundary = null;

  public String disposition = null;

  public String name = null;

  public String fileName = null;

  /**
   * contentType
   */
  public String contentType = null;

  /**
   * charSet
   */
  public String charSet = null;

  public boolean eof = false;


  /**
   * Builds the header from the Content-Type and Content-Disposition
   * MIME headers of a SOAP attachment.
   *
   * @exception IOException if a header cannot be parsed.
   */
public ContentHeader(AttachmentPart parentAtt) throws IOException
  {
      //RFC2045 - MimeHeader, Content-Disposition, & Content-Type
      String contentType = parentAtt.getContentType();
      if (contentType != null)
          this.parseContentType(contentType);
      String[] mimeHead = parentAtt.getMimeHeader("Content-Disposition");
      // A missing or repeated Content-Disposition header gives the defaults "file" and "fileName"
      // instead of being parsed.
      if (mimeHead == null || mimeHead.length != 1) {
        this.name = "file";
        this.fileName = "fileName";
      }
      else {
        parseDisposition(mimeHead[0]);
      }

  }
  /**
   * All fields null and eof false; the stream constructor starts from this state.
   */
  public ContentHeader()
  {
    blobBoundary = null;
    contentType = null;
    disposition = null;
    name = null;
    fileName = null;
    charSet = null;
  }

  /**
   * Construct a new ContentHeader class by reading header lines from the
   * stream up to the first empty line.  Continuation lines and multiple
   * instances of the same header are supported.  Sets eof when the stream
   * is already at its end.
   *
   * @exception IOException everything that can go wrong with an IS.
   */

  public ContentHeader(IeInputStream in)
      throws IOException {
    this();
    String          key;
    String          value;
    Hashtable     hash = new Hashtable();

    // A stream already at its end sets eof and leaves every field null.
    if ((value = in.readLine("UTF-8")) == null) {
      eof = true;
      return;
    }

    for (;;) {
      // The first line was read above, and the inner loop leaves the next header line, an empty
      // line or null in value. Null triggers one more read; null or an empty line ends the
      // headers. An empty first line gives no headers, but eof stays false.
      if ((value == null) &&
          (((value = in.readLine("UTF-8")) == null) || value.equals(""))
          || ((value != null) && value.equals("")))
        break;

      StringBuffer sb = new StringBuffer(value);

      // Continuation lines are joined with a single space instead of the
      // line break.
      while (((value = in.readLine("UTF-8")) != null) && !value.equals("")) {

        // value is non-empty here, so charAt(0) is safe. Any line not starting with a space or tab
        // is the next header and stays in value for the next pass.
        char ch = value.charAt(0);

        if (ch != ' ' && ch != '\t')
          break;

        // replace with a space, and add the next line
        sb.append(' ');
        // The continuation is trimmed and joined with one space: "Content-Type: multipart/mixed;"
        // followed by "\tboundary=x" becomes "Content-Type: multipart/mixed; boundary=x".
        sb.append(value.trim());
        value = null;
      }

      String v = sb.toString();
      int i = v.indexOf(':');

      if (i == -1)
        throw new IOException("bad HTTP header: " + v);

      // Header names are matched case-insensitively; values keep their case.
      key = v.substring(0, i).trim().toLowerCase();

      String cur = (String) hash.get(key);

      // A repeated header becomes one value joined by ", ", so two Content-Type lines "a/b" and
      // "c/d" give "a/b, c/d".
      if (cur == null)
        hash.put(key, v.substring(i + 1).trim());
      else
        hash.put(key, cur + ", " + v.substring(i + 1).trim());
    }

    String type = (String) hash.get("content-type");
    if (type != null)
      parseContentType(type);

    String dispo = (String) hash.get("content-disposition");
    if (dispo != null)
      parseDisposition(dispo);

    if (LogWriter.log.verboseDebug) {
      LogWriter.log.println("debug", "ContentHeader.contentType: " + this.contentType);
      LogWriter.log.println("debug", "ContentHeader.blobBoundary: " + this.blobBoundary);
      LogWriter.log.println("debug", "ContentHeader.disposition: " + this.disposition);
      LogWriter.log.println("debug", "ContentHeader.name: " + this.name);
      LogWriter.log.println("debug", "ContentHeader.fileName: " + this.fileName);
      LogWriter.log.println("debug", "ContentHeader.charSet: " + this.charSet);
    }
  }

  /**
   * Returns null only when the stream was at its end before any line was read.
   */
  public static ContentHeader newContentHeader(IeInputStream in)
      throws IOException {

    ContentHeader newHeader = new ContentHeader(in);
    if (newHeader.eof)
      return null;
    else
      return newHeader;
  }


  /**
   * The <i>first</i> line from a <i>Content-Disposition</i> MIME header may
   * look like this:
   *
   * <blockquote><pre>
   * Content-disposition: attachment;
   *         filename="fname.ext"
   * </pre></blockquote>
   *
   * The first token must be a single unparameterized disposition, such as
   * "<i>inline</i>" or "<i>Attachment</i>".  Spaces preceding the ';' are
   * skipped.  (RFC2045, "filename" parameter at the end).
   * <p/>
   * RFC 2184 may cause encoding, separate DISPOSITION of "name" and
   * "fileName".
   */
  void parseDisposition(String disposition)
      throws IOException {
    final String name = "name=";
    final String filename = "filename=";
    final String filenameStar = "filename*=";
    // Parameter names are searched in a lower-cased copy, while values are cut from the original
    // string at the same positions, so they keep their case.
    String dispo = disposition.toLowerCase();

    // We require the existance of the disposition so the
    // developer doesn't have to check for null

    int i = disposition.indexOf(';');
    // Without parameters the whole value is the disposition type, and the later searches start
    // past its end.
    if (i == -1)
      i = disposition.length();

    this.disposition = disposition.substring(0, i).trim();

    // (We're only interested in the first instance of name in the
    // disposition. According to the MIME spec, a name parameter
    // MUST be unique for each disposition...  Although, for robustness,
    // we could just look for the last instance of "name=")
    // CAVEAT LECTOR: we might possibly be grabbing the "param=value" of
    // "filename*=..." when 'filename=' is missing... (Not in this order).
    int j = dispo.indexOf(name, i);
    while (j != -1 && Character.isLetterOrDigit(dispo.charAt(j - 1)))
      j = dispo.indexOf(name, j + 1);
    if (j != -1) {

      String sub = disposition.substring(j + name.length()).trim();
      if (sub.startsWith("\"")) {
        // ensure balanced quotes
        int q = sub.indexOf('"', 1);
        if (q == -1)
          throw new IOException("unbalanced quotes in Content-Disposition: " +
              disposition);
        this.name = sub.substring(1, q);
      }
      else {
        // An unquoted value ends at the first ';' or ',', whichever comes first, or at the end:
        // "name=abc, x" gives "abc".
        int q = sub.indexOf(';');
        int k = sub.indexOf(',');
        int qLen = sub.length();

        // trim up to first ; or ,
        if (q == -1)
          q = qLen;
        if (k == -1)
          k = qLen;
        if (k < q)
          q = k;
        this.name = sub.substring(0, q).trim();
      }
    }

    boolean star = false;
    int sLen = 0;

    // filename*= preceeds? when existing check for RFC2184
    int fi = dispo.indexOf(filename, i);
    // "filename*=" is tried only when "filename=" is absent after the type, and that search starts
    // at the beginning of the string.
    if (fi == -1) {
      fi = dispo.indexOf(filenameStar);
      if (fi != -1) {
        star = true;
        // Skips the '*', since "filename*=" is one character longer than "filename=".
        sLen = 1;
      }
    }
    if (fi != -1) {

      String sub = disposition.substring(fi + filename.length() + sLen).trim();
      if (sub.startsWith("\"")) {
        // ensure balanced quotes
        int q = sub.indexOf('"', 1);
        if (q == -1)
          throw new IOException("unbalanced quotes in Content-Disposition: " +
              disposition);
        fileName = sub.substring(1, q);
      }
      else {
        int q = sub.indexOf(';');
        int k = sub.indexOf(',');
        int qLen = sub.length();

        // trim up to first ; or ,
        if (q == -1)
          q = qLen;
        if (k == -1)
          k = qLen;
        if (k < q)
          q = k;
        fileName = sub.substring(0, q).trim();
      }
      if (star) {
        // Decoding runs after quotes and separators are removed, so the value must still have the
        // charset'language'value form.
        fileName = decodeRFC2184(fileName);
      }
      // Any directory part before either separator is dropped, so "C:\docs\a.txt" and "docs/a.txt"
      // both become "a.txt".
      int slah = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
      if (slah > -1) {
        fileName = fileName.substring(slah + 1);
      }
      // A name ending in a separator, such as "docs/", leaves an empty string, which is replaced.
      if (fileName.equals("")) {
        fileName = "unknown";
      }
    }
  }

  /**
   * decode RFC2184 encoding. encoding assumed;
   * <param>EXT ::= fileName<sup>*</sup>=charset<sup>'</sup>language<sup>'</sup>value<p>
   * <p/>
   */
  private String decodeRFC2184(String s)
      throws IOException {
    int i = s.indexOf('\'');
    if (i == -1)
      throw new IOException("RFC2184 encoding missing character set delimiter");

    String charset = s.substring(0, i).trim();
    if ("".equals(charset)) {
      charset = "iso-8859-1";
    }
    int j = s.indexOf('\'', i + 1);
    if (j == -1)
      throw new IOException("RFC2184 encoding missing language delimiter");

    // The language part between the two apostrophes is ignored.
    String value = s.substring(j + 1);

    // MimeUtility maps the MIME charset name to a Java one for URLDecoder, which also turns '+'
    // into a space: "utf-8''a%20b.txt" decodes to "a b.txt".
    return URLDecoder.decode(value,
        MimeUtility.javaCharset(charset));

  }


  /**
   * The content type definition, in RFC1521 notation for the standard field,
   * is formally:
   * <p/>
   * Content-Type:=
   * [type "/" subtype] *[";" parameter "=" value]
   * <p/>
   * This means you must have only content-type/subtype in any content type
   * field.  Content types are case insensitive, and specify some kind of
   * structure on all or part of the message body.  This is essential
   * for delivering objects that other MUAs and MTAs (mail systems) can
   * interpret;  see <a href="http://www.isi.edu/in-notes/iana/assignments/media-types/media-types">
   * RFC1521 Appendix E</a>.  In particular, sometimes it's necessary to know what kind of data is in a
   * mail message's attachement, no matter what Macintosh/PC type file was used.
   * There are a fixed number of acceptable content types, which can be extended
   * in controlled circumstances:
   * <p/>
   * - text/plain
   * Plain (the default) character field, in different character sets (parameters)
   * <p/>
   * - text/html
   * W3C standard hypertext markup language
   * - multipart/mixed
   * This allows multi-part messages, and mixed types of data,
   * unlike the generic default multipart/plain type.
   * Extended with "boundary=...",and used to embed files into email
   * <p/>
   * - multipart/byteranges
   * - multipart/parallel
   * - multipart/x-mixed-replace
   * - multipart/mixed-replace
   */
  private void parseContentType(String line)
      throws IOException
  {
    // type;x/y param=value...
    if(LogWriter.log.verboseDebug)
      LogWriter.log.println("debug", "ContentHeader - parsing header: "+line);
    // Parameters are split on every ';'. An empty value or one made only of ';' has no tokens and
    // is rejected.
    StringTokenizer st = new StringTokenizer(line, ";");
    if (st.countTokens() == 0) throw new IOException("Invalid argument");
    //Get the type & sub type header as a single string
    contentType = st.nextToken().trim().toLowerCase();

    // parse the parameters...
    // sample format (from a isinl.exe response)
    //    Content-Type: multipart/mixed; boundary=<------=_79830bd24572b535
    
    while (st.hasMoreTokens()) {

      String token  = st.nextToken().trim();
      String check = token.toLowerCase();

      if(check.startsWith(BOUNDARY)){
	    // The boundary is cut from the original token and keeps its case. A bare "boundary="
	    // leaves blobBoundary unchanged. Because the token was trimmed, this check also ensures
	    // stripQuotes gets a non-empty value.
	    if(token.length()> BOUNDARY_LEN)
	      this.blobBoundary = stripQuotes(token.substring(BOUNDARY_LEN));
	  	continue;
	  }
	  //add support for charset header
	  if(check.startsWith(CHARSET)){
	  	// The charset is cut from the lower-cased copy, so charSet is always lower case.
	  	if(check.length() > CHARSET_LEN)
	  		this.charSet = stripQuotes(check.substring(CHARSET_LEN));
		continue;
	  }
      //will not be supporting any other content type parameters for the time being...
      LogWriter.log.println("error", "ContentHeader - "
			    + "Unsupported contentType paramter (" + token + ')');

    }
  }
  
  //boundaries and charSet could have optional quotes: boundary="---..."
  private String stripQuotes(String s) throws IOException {
	String result = s.trim();
	// A leading quote needs a second quote after it. The first and last characters are then
	// removed, so "\"abc\"" gives "abc".
	if(result.charAt(0) == '"') {
		if(result.indexOf('"',1) == -1) 
			throw new IOException("unbalanced quotes in Content-Type param value: "+s);
		result= result.substring(1, result.length()-1);
	}
	return result;
  }
}
