/*
 * Parses XML metadata held as bytes into a DOM and reads values from it: type names, attribute
 * key/value pairs, version and product fields, and colour or material link ids. It can also write
 * each SVG drawing held in a cwArt comment to its own file, and it can gzip and Base64-encode XML
 * text. The static SVG2Raster converts an SVG file into a PNG or JPEG image through Batik. Most
 * instance readers parse the bytes lazily into xmlDoc on first use, and later calls share that
 * tree. xmlToDocument relies on the attributeMap cache filled by getFlexAttributes, and it screens
 * text values against a pattern that the constructors load from web.xml.
 */
package com.calrinor.wc.document;

import com.calrinor.wc.flextype.FlexTypeAttribute;
import com.calrinor.wc.util.DeleteFileHelper;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.LCSException;
import com.calrinor.wc.util.LCSProperties;
import com.calrinor.wc.util.RB;
import com.calrinor.wc.util.XMLHelper;
import com.calrinor.wc.util.XMPParser;
import com.lowagie.text.BadElementException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.transcoder.Transcoder;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.JPEGTranscoder;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.batik.util.XMLResourceDescriptor;
import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

import wt.util.WTException;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;

public class XMLParser {
  
  /**
   * Name of the XML attribute that holds an attribute's key in each "attribute" element;
   * getFlexAttributes pairs it with ATT_VALUE.
   */
  static final String ATT_KEY = "attkey";
  static final String ATT_VALUE = "attValue";

  /**
   * Raw XML bytes that the parse methods read. zip replaces them with the Base64 text it produces,
   * so after zip they no longer hold plain XML.
   */
  private byte[] metadata = null;
  /**
   * Parsed tree, built lazily by the parse methods and then reused by every reader on this
   * instance.
   */
  private Document xmlDoc = null;
  /**
   * Cache of key-to-value pairs set by getFlexAttributes; xmlToDocument fills it on first use when
   * it is still null.
   */
  private HashMap<String, String> attributeMap = null;

  /**
   * Case-insensitive regex loaded by init from web.xml; it stays null when no filter is
   * configured, and filterBadChars then checks nothing.
   */
  private Pattern pattern;

  /**
   * file: URI of the template folder, set by the static initializer; it stays empty if that
   * initializer fails before assigning it.
   */
  static String BASE_URI = "";

  static final boolean DEBUG = LCSProperties.getBoolean("com.calrinor.wc.document.LCSDocumentLogic.verbose");

  /**
   * Root tag prefix with the SVG and XLink namespace declarations and a trailing space, so it can
   * directly replace a bare "<svg " in writeSVG.
   */
  static final String SVG_NAME_SPACE = "<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" ";

  static Float THUMBNAIL_WIDTH;
  static Float THUMBNAIL_HEIGHT;

  /**
   * Multiplier for the SVG's own width when no viewable geometry is configured; the default of 1.0
   * leaves the transcoder width unset.
   */
  static final float SVG2RASTER_SIZE_FACTOR = LCSProperties.get("com.calrinor.wc.document.imageGeneration.svg2rasterSizeFactor", 1.0f);
  
  static float VIEWABLE_WIDTH;
  static float VIEWABLE_HEIGHT;
  
  /**
   * Passed to the transcoder as the force-transparent-white hint for every raster.
   */
  static final Boolean TRANSPARENCY = LCSProperties.getBoolean("com.calrinor.wc.document.imageGeneration.transparency");
  
  public static final String YYYY_MM_DD_DATE_FORMAT = "yyyy-MM-dd";
  
  static final String UTIL_RESOURCE = "com.lorlevik.netmarkets.util.utilResource";
  /**
   * Attribute key that xmlToDocument copies even when the attribute is hidden or disabled.
   */
  static final String NAME_ATTR = "ptcdocumentName";


   static final LCSDocumentLogic LOGIC = new LCSDocumentLogic();
   static {
     try {
       // Builds BASE_URI from the install home plus the configured template folder, with the path
       // turned into OS form, and picks the web.xml path by separator style. Geometry strings such
       // as "120x80" become width 120 and height 80. The thumbnail size falls back to 100 by 100,
       // but the viewable size stays 0 when it is not configured. Any exception is printed and
       // ends the block early, so the values assigned after the failing step stay at their
       // defaults.
       WTProperties wtproperties = WTProperties.getLocalProperties();
       String wtHome = wtproperties.getProperty("wt.home");
       String baseURI = wtHome + FormatHelper.formatOSFolderLocation(
           LCSProperties.get("com.calrinor.wc.XML.BaseURI", "\\src\\com\\lcs\\templates"));
       File file = new File(baseURI);
       BASE_URI = file.toURI().toString(); 
       WEB_XML = File.separatorChar == '\\' ?
               wtHome + "\\codebase\\WEB-INF\\web.xml" :                 
               wtHome + "/codebase/WEB-INF/web.xml"; 
       
       if(FormatHelper.hasContent(LCSDocumentLogic.IMAGE_GENERATION_THUMBNAIL_GEOMETRY)) {
         Float[] nums = parseString(LCSDocumentLogic.IMAGE_GENERATION_THUMBNAIL_GEOMETRY);
         THUMBNAIL_WIDTH = nums[0];
         THUMBNAIL_HEIGHT = nums[1];
       } else {
         THUMBNAIL_WIDTH = new Float(100);   // default is 100 pixels;
         THUMBNAIL_HEIGHT = new Float(100);
       }
       
       if(FormatHelper.hasContent(LCSDocumentLogic.IMAGE_GENERATION_VIEWABLE_GEOMETRY)) {
         Float[] nums = parseString(LCSDocumentLogic.IMAGE_GENERATION_VIEWABLE_GEOMETRY);
         VIEWABLE_WIDTH = nums[0];
         VIEWABLE_HEIGHT = nums[1];
       }
       
     } catch (Exception e) {
       e.printStackTrace();      
       }      
   }
   
   
  
  /**
   * Scans every init-param in web.xml and takes the first one whose text contains
   * "maliciousDataPattern". Its first param-value becomes the filter regex. A missing file, a
   * missing parameter or an empty value leaves pattern null.
   */
  private void init() {
    String filter =  null;
    try {
      DocumentBuilder builder = XMLHelper.noDTDBuilder();      
      Document doc = builder.parse(new File(WEB_XML));
      NodeList list = doc.getElementsByTagName("init-param");
      for (int i = 0; i < list.getLength(); i++) {
        Node node = list.item(i);
        NodeList list2 =  node.getChildNodes();
        String str  = node.getTextContent();
        if(str.indexOf("maliciousDataPattern") > -1){
          list2 = ((Element)node).getElementsByTagName("param-value");  
          Node child = list2.item(0);
          filter  =  child.getTextContent();
          if(DEBUG) System.out.println("\t filter: " + filter);  
          break;
        }      
      }

    } catch (Exception e) {
        e.printStackTrace();
    }
    // Returning here keeps pattern null; compiling an empty string would match every value.
    if(filter == null || filter.isEmpty()) return;
    pattern = Pattern.compile(filter,Pattern.CASE_INSENSITIVE);
  }
  public XMLParser() {
    init();
  }

  public XMLParser(byte[] buffer) {
    init();
    metadata = buffer;
  }

  public XMLParser(String xml) throws UnsupportedEncodingException {
    init();
    // default encoding
    metadata = xml.getBytes(XMPParser.DEFAULT_ENCODING);
  }

  /**
   * Parses a geometry string such as "100x200" into width and height.
   */
  public static Float[] parseString(String str) {
    // Splits on "x" if present, else on "X". For example, "100x200" gives [100.0, 200.0]. A third
    // token overflows the two-slot array; that exception is caught, and the two values already
    // parsed are returned. A token that is not a number stops parsing and leaves its slot null.
    Float[] ans = new Float[2];
    try {
      
      // find delimiter
      String delim = null;
      if(str.indexOf("x") > -1) {
        delim = "x";
      } else if(str.indexOf("X") > -1) { 
        delim = "X";
      }
      StringTokenizer token = new StringTokenizer(str,delim);
      int i = 0;
      while(token.hasMoreElements()) {
        String num = token.nextToken();
        ans[i++] = Float.valueOf(num); 
      }
    } catch(Exception e) {
      e.printStackTrace();
    }
    return ans;
  }
  
  /**
   * Parses the given buffer separately, leaving this instance's tree untouched, and returns the
   * text of the first flexTypeName element. A missing or empty element ends in an exception that
   * is rethrown as WTException.
   */
  public static String getFlexType(byte[] buffer) throws WTException {
    String type = null;
    try {
      Document doc = getDocument(buffer);
      NodeList list = doc.getElementsByTagName("flexTypeName");
      Node node = list.item(0).getFirstChild();
      type = node.getNodeValue();
    } catch (Exception e) {
      e.printStackTrace();
      throw new WTException(e);
    }
    return type;
  }

  /**
   * Test to see if the SVG in the XML can be handled.
   */
  public void getSVG1() throws WTException {
    // Diagnostic run: serializes the first svg element to bytes, re-reads them with Batik's SVG
    // factory and prints the root's width and height.
    try {
      if (xmlDoc == null) {
        parseDocument();
      }
      NodeList list = xmlDoc.getElementsByTagName("svg");
      System.out.println(" list size " + list.getLength());
      Node node = list.item(0);
      // Use a Transformer for output
      TransformerFactory xformFactory = TransformerFactory.newInstance();
      Transformer transformer = xformFactory.newTransformer();
      Source source = new DOMSource(node);
      Result result = new StreamResult(System.out);
      ByteArrayOutputStream bOutput = new ByteArrayOutputStream();
      result = new StreamResult(bOutput);
      transformer.transform(source, result);
      byte[] pict = bOutput.toByteArray();
      // XML to SVG.
      ByteArrayInputStream bais = new ByteArrayInputStream(pict);
      String parser = XMLResourceDescriptor.getXMLParserClassName();
      SAXSVGDocumentFactory factory = new SAXSVGDocumentFactory(parser);
      Document pictDoc = factory.createSVGDocument(null, bais);
      Node child = pictDoc.getFirstChild();
      System.out.println(child.getLocalName());
      NamedNodeMap attrs = child.getAttributes();
      Attr w1 = (Attr) attrs.getNamedItem("width");
      Attr h1 = (Attr) attrs.getNamedItem("height");
      System.out.println("width " + w1.getValue() + " : height " + h1.getValue());
      Node w2 = attrs.getNamedItem("width");
      System.out.println(w2.getNodeValue());
    } catch (Exception e) {
      e.printStackTrace();
      throw new WTException(e);
    }
  }

  public String[] writeSVG(String path, String name) throws WTException {
    String[] fileNames = null;
    try {
      // The parse here passes BASE_URI so relative references in the document resolve against the
      // template folder.
      if (xmlDoc == null) {
        parseDocumentWithDTD();
      }
      // remove ".ai"
      int indx = name.indexOf(".ai");
      if (indx == -1) {
        indx = name.indexOf(".AI");
      }
      if (indx > -1) {
        name = name.substring(0, indx);
      }

    
      NodeList list = xmlDoc.getElementsByTagName("cwArt");
      System.out.println(xmlDoc.getChildNodes());

      int size = list.getLength();
      if (DEBUG)
        System.out.println("number of nodes " + size);
      // One output path per cwArt element, in document order. If there are no elements, the result
      // is an empty array.
      fileNames = new String[size];
      FileWriter writer = null;
      for (int i = 0; i < size; i++) {

        Node node = list.item(i);
        NodeList childList = node.getChildNodes();
        // Index 1 is expected to be a Comment node holding the SVG text, with index 0 usually the
        // whitespace before it. Any other node type fails the cast, and the whole call then ends
        // in WTException.
        Comment child = (Comment) childList.item(1);
        String str = child.getData();
        // check for name space
        if (str.indexOf(SVG_NAME_SPACE) == -1) {
          // Only the first "<svg " is rewritten, so the namespaces are added to the root tag
          // alone.
          str = str.replaceFirst("<svg ", SVG_NAME_SPACE);
        }
        
        int begin = str.indexOf("<?xml");
        // The added 6 is the length of "</svg>", so the closing tag is included. The text must
        // contain both "<?xml" and "</svg>" for the write below to succeed.
        int end = str.indexOf("</svg>") + 6;
        char[] text = str.toCharArray();
        // Cells are numbered from 1. For example, path "/out", name "logo" and i 0 give
        // "/out/logo-Cell1.svg" before FileRenamer.rename adjusts it.
        fileNames[i] = path + File.separatorChar + name + "-Cell" + (i + 1) + ".svg" ;
        fileNames[i] = FileRenamer.rename(fileNames[i]);
        System.out.println("\t SVG file " + fileNames[i]);
          try {
            writer = new FileWriter(fileNames[i]);
            writer.write(text, begin, end - begin);
            writer.write('\n');
          } finally {
            
            if (writer != null) {
              writer.close();
            }
          }
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw new WTException(e);
    }
    return fileNames;

  }
  
  /**
   * Get comments from <notes> of SVG
   */
  public String[] getCommentsFromSVG(String path, String name) throws WTException {
    String[] comments = null;
    try {
      if (xmlDoc == null) {
        parseDocumentWithDTD();
      }

     
      NodeList list = xmlDoc.getElementsByTagName("notes");
      System.out.println(xmlDoc.getChildNodes());
      int size = list.getLength();
      if (DEBUG)
        System.out.println("number of nodes " + size);

      // Entries start at index 1, so index 0 is always null. The array has at least 10 slots and
      // grows with the number of notes elements.
      comments = new String[Math.max(10, size + 1)];
      for (int i = 0; i < size; i++) {

        Node node = list.item(i);
        NodeList childList = node.getChildNodes();
        // Only the first child is read, and it must be a Text node. An empty notes element leaves
        // its slot null.
        Text child = (Text)childList.item(0);
        if(child != null) {
          comments[i+1] = child.getData();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw new WTException(e);
    }
    return comments;

  }

  /**
   * Both of these readers delegate to getValue, so they parse lazily and return null when the
   * element is absent.
   */
  public String getFlexType() throws WTException {
    return getValue("flexTypeName");
  }

  public String getFlexTypeOid() throws WTException {
    return getValue("flexTypeOID");
  }
  
  /**
   * Retrieve attributes including ptcdocumentName
   * @return
   * @throws WTException
   */
  public HashMap<String, String> getFlexAttributes() throws WTException {
    // Each "attribute" element adds attkey to attValue. A duplicate key keeps the last value in
    // document order, and an absent XML attribute maps to "". The map also replaces attributeMap
    // for later use by xmlToDocument.
    HashMap<String, String> map = null;
    String ATTRIBUTE = "attribute";
    try {
      if (xmlDoc == null) {
        parseDocument();
      }
      NodeList list = xmlDoc.getElementsByTagName(ATTRIBUTE);
      int size = list.getLength();
      map = new HashMap<String, String>(size);

      for (int i = 0; i < size; i++) {
        Node node = list.item(i);
        if (node instanceof Element) {
          Element element = (Element) node;
          map.put(element.getAttribute(ATT_KEY), element.getAttribute(ATT_VALUE));
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw new WTException(e);
    }
    attributeMap = map;
    return map;
  }
  
  
  /**
   * Reads the attValue of the first branchId element in its own parse of the buffer. It returns
   * null when there is no such element.
   */
  public static String getVersionID(byte[] buffer) throws WTException {
    String oid = null;
    try {
      Document doc = getDocument(buffer);
      NodeList list = doc.getElementsByTagName("branchId");
      Element element = (Element)list.item(0);
      if(element != null) {
        oid = element.getAttribute("attValue");
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw new WTException(e);
    }
    return oid;

  }
  
  /**
   * Uses the already-parsed tree, so a parse method or a lazy reader must run first.
   */
  public String getVersionID() throws WTException {
    String oid = null;
    try {
      NodeList list = xmlDoc.getElementsByTagName("branchId");
      Element element = (Element)list.item(0);
      if(element != null) {
        oid = element.getAttribute("attValue");
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw new WTException(e);
    }
    return oid;

  }
  
  
  public void parseDocumentWithDTD() throws WTException,SAXException,IOException,
      URISyntaxException {
    // Same as parseDocument except that BASE_URI is given as the system id.
    DocumentBuilder builder = XMLHelper.noDTDBuilder();
    ByteArrayInputStream bais = new ByteArrayInputStream(metadata);
    xmlDoc = builder.parse(bais, BASE_URI);
  }
  
  public void parseDocument() throws WTException,SAXException,IOException {
    DocumentBuilder builder = XMLHelper.noDTDBuilder();
    ByteArrayInputStream bais = new ByteArrayInputStream(metadata);
    xmlDoc = builder.parse(bais);
  }



  static Document getDocument(byte[] buffer) throws WTException,SAXException,IOException {
    DocumentBuilder builder = XMLHelper.noDTDBuilder();
    ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
    return builder.parse(bais);
  }

   /**
    * Set attribute values from XML to the client model, not to persistent objects
    * @param clientModel
    * @throws WTException
    * @throws WTPropertyVetoException
    */
  public void xmlToDocument(LCSDocumentClientModel clientModel) throws WTException,
     WTPropertyVetoException, ParseException {
    
    // The cached map is reused, so attributes read earlier are applied even if metadata changed
    // later.
    if(attributeMap == null) {
      getFlexAttributes(); // attributes from XMP
    }
    Collection<FlexTypeAttribute> attributes = clientModel.getFlexType().getAllAttributes(null, null);
    for (FlexTypeAttribute attr : attributes) {
      
      // Precedence reads as ((visible and enabled) or name key) and not sequence. So the name
      // attribute is copied even when hidden, but a sequence attribute never is.
      if ( (!attr.isAttHidden() && attr.isAttEnabled() || attr.getAttKey().equals(NAME_ATTR)) 
          && ! attr.getAttVariableType().equals("sequence") ) {

        String attrKey = attr.getAttKey();

        Object value = attributeMap.get(attrKey);
        Object oldValue = clientModel.getValue(attrKey);
        
        // An attribute is skipped only when the model has no value and the XML gives none or a
        // blank one. If the model has "A" and the XML lacks the key, null is set and the old value
        // is cleared.
        if(oldValue == null && (value == null || !FormatHelper.hasContent(value.toString()))) {
          continue;
        }
        
        if ("date".equals(attr.getAttVariableType())) {
          // Date text must match yyyy-MM-dd, for example "2020-03-15"; a parse failure propagates
          // as ParseException.
          value = FormatHelper.parseDate((String) value, YYYY_MM_DD_DATE_FORMAT);
        }
          // A match throws before setValue, so the offending attribute is not written. Attributes
          // set earlier in the loop keep their new values.
          filterBadChars(attr,value);

          clientModel.setValue(attrKey, value);
      }
    }


  }

  public void filterBadChars(FlexTypeAttribute attr, Object value) throws LCSException {
    if(pattern == null || value == null) return;
    
    String variableType = attr.getAttVariableType();
    if(variableType == null) return;
    // Typed values (dates, numbers, choices, references, user lists) are not screened; only free
    // text such as plain strings is matched.
    if(variableType.equals("date") || variableType.equals("boolean") || variableType.equals("integer") ||
        variableType.equals("float") || variableType.equals("currency") || variableType.equals("uom") ||
        variableType.equals("choice") || variableType.equals("object_ref") || variableType.equals("object_ref_list") ||
        variableType.equals("userList") ) return;
    String v = value.toString();

    // find matches anywhere in the string, so a single offending substring rejects the whole
    // value.
    Matcher m = pattern.matcher(v);
    if (m.find()) {
      throw new LCSException(UTIL_RESOURCE,"98", RB.objA);
    }
    
  }

  /**
   * Create XML String from LCSDocument
   * @param document
   * @return
   * @throws IOException
   * @throws WTException
   */
  public String documentToXml(LCSDocument document) throws IOException, WTException {
    // The generated XML is not returned as plain text; callers get the gzip plus Base64 form from
    // zip.
    XMLHelper helper = new XMLHelper();
    String xml = helper.generateXML(document);
    if(DEBUG)
      System.out.println(xml);

    return zip(xml);

  }

  /*
   * Compress this XML(string) object and encode in Base 64
   */
  public String zip(String xml) throws IOException, WTException {
    // Encodes the text, gzips it into memory, then Base64-encodes the result. Each step overwrites
    // metadata, which ends up holding the Base64 bytes.
    metadata = xml.getBytes(XMPParser.DEFAULT_ENCODING);
    ByteArrayInputStream bInput = new ByteArrayInputStream(metadata);
    ByteArrayOutputStream bOutput = new ByteArrayOutputStream();
    GZIPOutputStream gOutput = new GZIPOutputStream(bOutput);
    byte[] buffer = new byte[1024];

    int len = -1;
    try {
      // ByteArrayInputStream returns -1 at the end, which ends the loop once the 1024-byte chunks
      // run out.
      while ((len = bInput.read(buffer, 0, buffer.length)) > 0) {
        gOutput.write(buffer, 0, len);
      }
    } finally {
      // close writes the gzip trailer, which must be in place before toByteArray.
      gOutput.close();
    }
    metadata = bOutput.toByteArray();
    // Base64
    metadata = Base64.encodeBase64(metadata);
    xml = new String(metadata,XMPParser.DEFAULT_ENCODING);
    return xml;
  }


  /**
   * 
   * @param contentFile  Absolute path
   * Convert SVG into JPG or PNG, 
   * as specified by IMAGE_GENERATION_FORMAT
   */
  public static String SVG2Raster(String contentFile,boolean isThumbnail)  throws IOException, TranscoderException, WTException, BadElementException {

    // Only paths containing ".svg" in any case are handled; anything else returns null at once.
    if(contentFile.toLowerCase().indexOf(".svg") == -1) return null;

    ImagePagePDFGenerator gen = new ImagePagePDFGenerator();
    
    // A raster already embedded in the SVG is used before any transcoding. For a thumbnail it is
    // shrunk and the full-size copy is deleted; for a viewable it is returned as it is.
    String embeddedRaster = gen.getRaster(contentFile,!isThumbnail);

    if(FormatHelper.hasContent(embeddedRaster)) {
      if(isThumbnail) {
        String thumbnail = LOGIC.generateThumbnail(embeddedRaster,null);
        DeleteFileHelper.deleteFile(embeddedRaster);
        return thumbnail;
      } else {
        if(LCSDocumentLogic.DEBUG) System.out.println("\t Embedded raster for " + contentFile);
        return embeddedRaster;
      }
    } else {
      if(DEBUG){
        System.out.println("\t No embedded raster for " + contentFile);
      }
    }


    Transcoder transcoder = null;

    // Format matching ignores case. Any value other than png, jpg or jpeg gives null, and nothing
    // is written.
    if(LCSDocumentLogic.IMAGE_GENERATION_FORMAT.equalsIgnoreCase("png")) {
      transcoder = new PNGTranscoder();
    } else if(LCSDocumentLogic.IMAGE_GENERATION_FORMAT.equalsIgnoreCase("jpg") ||
        LCSDocumentLogic.IMAGE_GENERATION_FORMAT.equalsIgnoreCase("jpeg")) {
      transcoder = new JPEGTranscoder();
      // Quality 1.0 is the highest JPEG quality setting.
      transcoder.addTranscodingHint(JPEGTranscoder.KEY_QUALITY, new Float(1.0));
    } else { // default
      return null;
    }

    FileOutputStream fos = null;
    String rasterFile = null;
    try {
      File file = new File(contentFile);
      String strUri = file.toURI().toString();

      // Stream the SVG document through the transcoder
      if(isThumbnail) {
        // The output path comes from the input path, so repeated runs write to the same raster
        // file.
        rasterFile = LCSDocumentLogic.getThumbnailFile(contentFile);
      } else {
        rasterFile = LCSDocumentLogic.getViewableFile(contentFile);
      }
      fos = new FileOutputStream(rasterFile);
      TranscoderInput input = new TranscoderInput(strUri);
      TranscoderOutput output = new TranscoderOutput(fos);
      
      // Only the width hint is set here. Thumbnails use THUMBNAIL_WIDTH, viewables use the
      // configured width, and otherwise the SVG's width is scaled. For example, width 400 with
      // factor 1.5 gives 600. With factor 1.0 and no geometry, no width hint is given.
      if(isThumbnail) {
        transcoder.addTranscodingHint(PNGTranscoder.KEY_WIDTH,THUMBNAIL_WIDTH);
      } else if(FormatHelper.hasContent(LCSDocumentLogic.IMAGE_GENERATION_VIEWABLE_GEOMETRY)) {
        if(LCSDocumentLogic.DEBUG) LOGIC.debug("\t Resizing with the transcoder " + LCSDocumentLogic.IMAGE_GENERATION_VIEWABLE_GEOMETRY);
        transcoder.addTranscodingHint(PNGTranscoder.KEY_WIDTH,VIEWABLE_WIDTH);
      } else if(SVG2RASTER_SIZE_FACTOR != 1.0F) {
        if(LCSDocumentLogic.DEBUG) System.out.println("\t factor is " + SVG2RASTER_SIZE_FACTOR);
        float[] dimension = (new ImagePagePDFGenerator()).getDimensions(contentFile);
        transcoder.addTranscodingHint(PNGTranscoder.KEY_WIDTH,dimension[0] * SVG2RASTER_SIZE_FACTOR);
      }

      transcoder.addTranscodingHint(PNGTranscoder.KEY_FORCE_TRANSPARENT_WHITE,TRANSPARENCY);
      transcoder.transcode(input, output);
      fos.flush();
    } finally {
      if (fos != null) {
        fos.close();
      }
    }

    return rasterFile;
  }






  /**
   * Takes the first Product element, then its first masterId descendant, and returns that
   * element's first child text. A missing element or empty text ends in WTException.
   */
  public String getProductMasterID() throws WTException {
    String id = null;
    try {

      NodeList list = xmlDoc.getElementsByTagName("Product");
      Element ele = (Element)list.item(0);
      list = ele.getElementsByTagName("masterId");
      ele = (Element)list.item(0);
      Text text = (Text)ele.getFirstChild();
      id = text.getData();
    } catch (Exception e) {
      e.printStackTrace();
      throw new WTException(e);
    }
    return id;

  }
  /**
   * Same walk as getProductMasterID but for the first "name" element under the first Product.
   */
  public String getProducName() throws WTException {
    String id = null;
    try {

      NodeList list = xmlDoc.getElementsByTagName("Product");
      Element ele = (Element)list.item(0);
      list = ele.getElementsByTagName("name");
      ele = (Element)list.item(0);
      Text text = (Text)ele.getFirstChild();
      id = text.getData();
    } catch (Exception e) {
      e.printStackTrace();
      throw new WTException(e);
    }
    return id;

  }
  public String getMoaContetns() throws WTException {
    String moa = null;
    try {

      // A missing Contents element is the only case that returns "" instead of throwing.
      NodeList list = xmlDoc.getElementsByTagName("Contents");
      if(list.getLength() == 0) {
        // not fatal error
        System.out.println("\t contents tag is missing in XML");
        return "";
      }
      Element ele = (Element)list.item(0);
      System.out.println("\t " + ele);
      // This branch and the one below only print diagnostics. The value comes from the first child
      // read after them.
      if(ele instanceof Text) {
        System.out.println("\t it is Text already");
        Node child = ele.getFirstChild();
        if(child == null) {
          System.out.println("\t child is null");
        }
        else if(child instanceof Text) {
          System.out.println("\t child is instance of text " + child);
        }
        else {
          System.out.println("\t who knows " + child);
        }
      }
      else {
        System.out.println("\t it is NOTTT " + ele.getClass().getName());
        
      }
      Text text = (Text)ele.getFirstChild();
      moa = text.getData();
      System.out.println("\t moa " + moa);
    } catch (Exception e) {
      e.printStackTrace();
      throw new WTException(e);
    }
    return moa;

  }






  /**
   * Returns the first element's first child value, or null when the tag does not occur. An element
   * present but empty ends in WTException.
   */
  public String getValue(String key) throws WTException {
    String ans = null;
    try {
      if (xmlDoc == null) {
        parseDocument();
      }
      NodeList list = xmlDoc.getElementsByTagName(key);
      if (list.getLength() > 0) {
        Node node = list.item(0).getFirstChild();
        ans = node.getNodeValue();
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw new WTException(e);
    }
    return ans;

  }

  public ArrayList<String> getColorMaterialLinks(String usage) throws WTException {
    ArrayList<String> links = new ArrayList<String>();
    String cls = null;
    // Usage must be exactly "Material" or "Color", case-sensitive. Any other word throws before
    // the document is parsed.
    if(usage.equals("Material")) {
      cls = "OR:com.calrinor.wc.material.LCSMaterialMaster:";
    } else if(usage.equals("Color")){ 
      cls = "OR:com.calrinor.wc.color.LCSColor:";
    } 
    else {
      throw new WTException("Wrong Usage Word " + usage);
    }
    try {
      if (xmlDoc == null) {
        parseDocument();
      }
      NodeList list = xmlDoc.getElementsByTagName("link");
      int size = list.getLength();
      for (int i = 0; i < size; i++) {
        Node node = list.item(i);
        if (node instanceof Element) {
          Element element = (Element) node;
          String type = element.getAttribute("type");
          // The type attribute must equal usage exactly. Links are collected in document order,
          // and duplicate ids are kept.
          if(type.equals(usage)) {
            String id = element.getAttribute("id");
            // The id is appended to the class prefix. For example, an id of 123 for Color gives
            // "OR:com.calrinor.wc.color.LCSColor:123".
            links.add(cls + id);  
          }
          
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw new WTException(e);
    }

    return links;
  }

  /**
   * Set by the static initializer above. With no initializer of its own, this later declaration
   * does not reset that value.
   */
  static String WEB_XML;

}
