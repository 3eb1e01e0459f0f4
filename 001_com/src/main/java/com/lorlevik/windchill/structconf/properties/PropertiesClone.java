package com.lorlevik.windchill.structconf.properties;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * A properties file reader and writer in the format of <code>java.util.Properties</code>
 * (ISO 8859-1, <code>\</code> escapes and continuation lines), which lets a subclass see the
 * file as it is read: each entry reaches {@link #put(Object, Object)} in file order, and each
 * comment line and blank line reaches {@link #commentLineEncountered(String)} and
 * {@link #blankLineEncountered()}. {@link #store(OutputStream, String)} writes no date line,
 * so that properties can be written one by one.
 */
public class PropertiesClone extends Hashtable<Object, Object> {

  private static final long serialVersionUID = 1L;

  private static final char[] HEX = "0123456789ABCDEF".toCharArray();

  public PropertiesClone() {
  }

  /**
   * Sets the property.
   * @return the previous value, or null
   */
  public synchronized Object setProperty(String key, String value) {
    return put(key, value);
  }

  /**
   * Reads properties from the stream (ISO 8859-1). Every entry is handed to
   * {@link #put(Object, Object)}, every comment line (first non-blank character
   * <code>#</code> or <code>!</code>) to {@link #commentLineEncountered(String)} with the text
   * after that character, and every blank line to {@link #blankLineEncountered()}.
   */
  public synchronized void load(InputStream in) throws IOException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
    String line;
    while ((line = reader.readLine()) != null) {
      String trimmed = stripLeading(line);
      if (trimmed.length() == 0) {
        blankLineEncountered();
        continue;
      }
      if (trimmed.charAt(0) == '#' || trimmed.charAt(0) == '!') {
        commentLineEncountered(trimmed.substring(1));
        continue;
      }
      StringBuilder logical = new StringBuilder(trimmed);
      while (endsWithContinuation(logical)) {
        logical.setLength(logical.length() - 1);
        String next = reader.readLine();
        if (next == null)
          break;
        logical.append(stripLeading(next));
      }
      putLogicalLine(logical.toString());
    }
  }

  /**
   * Writes the properties as escaped <code>key=value</code> lines (ISO 8859-1), preceded by the
   * comments as <code>#</code> lines when they are not null. No date line is written.
   */
  public synchronized void store(OutputStream out, String comments) throws IOException {
    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "ISO-8859-1"));
    if (comments != null) {
      for (String comment : comments.split("\r\n|\r|\n")) {
        writer.write("#" + comment);
        writer.newLine();
      }
    }
    for (Iterator<Map.Entry<Object, Object>> i = entrySet().iterator(); i.hasNext();) {
      Map.Entry<Object, Object> entry = i.next();
      writer.write(escape((String) entry.getKey(), true) + "=" + escape((String) entry.getValue(), false));
      writer.newLine();
    }
    writer.flush();
  }

  /**
   * Called for each comment line read by {@link #load(InputStream)}.
   * @param commentText the line after its <code>#</code> or <code>!</code>
   */
  protected void commentLineEncountered(String commentText) {
  }

  /** Called for each blank line read by {@link #load(InputStream)}. */
  protected void blankLineEncountered() {
  }

  private void putLogicalLine(String line) {
    int len = line.length();
    int keyEnd = 0;
    boolean escaped = false;
    for (; keyEnd < len; keyEnd++) {
      char c = line.charAt(keyEnd);
      if (escaped)
        escaped = false;
      else if (c == '\\')
        escaped = true;
      else if (c == '=' || c == ':' || isWhite(c))
        break;
    }
    int valueStart = keyEnd;
    while (valueStart < len && isWhite(line.charAt(valueStart)))
      valueStart++;
    if (valueStart < len && (line.charAt(valueStart) == '=' || line.charAt(valueStart) == ':'))
      valueStart++;
    while (valueStart < len && isWhite(line.charAt(valueStart)))
      valueStart++;
    put(unescape(line.substring(0, keyEnd)), unescape(line.substring(valueStart)));
  }

  private static boolean endsWithContinuation(CharSequence line) {
    int backslashes = 0;
    for (int i = line.length() - 1; i >= 0 && line.charAt(i) == '\\'; i--)
      backslashes++;
    return backslashes % 2 == 1;
  }

  private static boolean isWhite(char c) {
    return c == ' ' || c == '\t' || c == '\f';
  }

  private static String stripLeading(String line) {
    int i = 0;
    while (i < line.length() && isWhite(line.charAt(i)))
      i++;
    return line.substring(i);
  }

  private static String unescape(String s) {
    StringBuilder out = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c != '\\' || i + 1 == s.length()) {
        out.append(c);
        continue;
      }
      c = s.charAt(++i);
      switch (c) {
      case 't': out.append('\t'); break;
      case 'n': out.append('\n'); break;
      case 'r': out.append('\r'); break;
      case 'f': out.append('\f'); break;
      case 'u':
        if (i + 4 < s.length()) {
          out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
          i += 4;
          break;
        }
        // fall through: an incomplete escape stands for itself
      default: out.append(c);
      }
    }
    return out.toString();
  }

  private static String escape(String s, boolean isKey) {
    StringBuilder out = new StringBuilder(s.length() * 2);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
      case ' ':
        if (i == 0 || isKey)
          out.append('\\');
        out.append(' ');
        break;
      case '\t': out.append("\\t"); break;
      case '\n': out.append("\\n"); break;
      case '\r': out.append("\\r"); break;
      case '\f': out.append("\\f"); break;
      case '\\': case '=': case ':': case '#': case '!':
        out.append('\\').append(c);
        break;
      default:
        if (c < 0x20 || c > 0x7e)
          out.append("\\u").append(HEX[(c >> 12) & 0xF]).append(HEX[(c >> 8) & 0xF]).append(HEX[(c >> 4) & 0xF]).append(HEX[c & 0xF]);
        else
          out.append(c);
      }
    }
    return out.toString();
  }
}
