/*
 * Servlet filter that lets downstream code read a compressed request body as plain bytes. For an
 * HTTP request whose Content-Encoding header equals "deflate" or "gzip", doFilter wraps the raw
 * body in a decompressing stream and passes a request wrapper down the chain; both getInputStream
 * and getReader on that wrapper read from that one stream. Any other request goes down unchanged.
 * After the chain returns or throws, the inflater is ended or the gzip stream is closed. The inner
 * stream class sends byte reads to the decompressor and the non-blocking calls to the raw servlet
 * stream.
 */
package com.lorvitec.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ReadListener;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class DecompressionFilter implements Filter {

  /**
   * Set by init and read by destroy, so the container must call init first.
   */
  private FilterConfig config = null;

  @Override
  public void init(FilterConfig config) throws ServletException {
    this.config = config;
    this.config.getServletContext().log(this.config.getFilterName() + " initialzed.");
  }

  @Override
  public void destroy() {
    config.getServletContext().log(config.getFilterName() + " destroyed.");
  }

  @Override
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

    // Starts as the original request, so anything not wrapped below passes through unchanged.
    ServletRequest decompRequest = request;

    // Declared outside the HTTP branch so the finally block below can release whichever one was
    // created.
    Inflater infl = null;
    GZIPInputStream gzip = null;
    if (request instanceof HttpServletRequest) {

      final String encoding = ((HttpServletRequest) request).getHeader("Content-Encoding");
      // The header match is exact and case-sensitive; for any other value the filter does not
      // touch the body stream.
      final ServletInputStream servletInputStream = ("deflate".equals(encoding) || "gzip".equals(encoding)) ? request.getInputStream() : null;
      InputStream input = null;

      if ("deflate".equals(encoding)) {
        // The inflater is created here rather than left to the stream, because closing an
        // InflaterInputStream does not end an Inflater handed to it; the finally block ends it
        // instead.
        infl = new Inflater();
        input = new InflaterInputStream(servletInputStream, infl);
      } else if ("gzip".equals(encoding)) {
        // The GZIP constructor reads the header at once, so a body that is not gzip fails with
        // IOException before the chain runs.
        gzip = new GZIPInputStream(servletInputStream);
        input = gzip;
      }

      if (input != null) {
        final InputStream finInput = input;
        decompRequest = new HttpServletRequestWrapper((HttpServletRequest) decompRequest) {
          @Override
          public ServletInputStream getInputStream() throws IOException {
            // Each call returns a new wrapper around the same decompressing stream, so all callers
            // share one read position.
            return new _ServletInputStream(finInput, servletInputStream);
          }

          @Override
          public BufferedReader getReader() throws IOException {
            // With no declared charset the reader falls back to the platform default.
            final String charEnc = getCharacterEncoding();
            return new BufferedReader(charEnc != null ? new InputStreamReader(finInput, charEnc) : new InputStreamReader(finInput));
          }
        };
      }
    }

    try {
      chain.doFilter(decompRequest, response);
    } finally {
      if (infl != null) {
        infl.end();
      }
      if (gzip != null) {
        gzip.close();
      }
    }
  }

  /**
   * ServletInputStream that wraps another input stream.
   */
  class _ServletInputStream extends ServletInputStream {
    private final InputStream is;
    private final ServletInputStream sis;

    _ServletInputStream(InputStream is, ServletInputStream sis) {
      this.is = is;
      this.sis = sis;
    }

    @Override
    public int available() throws IOException {
      return is.available();
    }

    @Override
    public void close() throws IOException {
      is.close();
    }

    @Override
    public void mark(int readLimit) {
      is.mark(readLimit);
    }

    @Override
    public void reset() throws IOException {
      is.reset();
    }

    @Override
    public boolean markSupported() {
      return is.markSupported();
    }

    @Override
    public long skip(long n) throws IOException {
      return is.skip(n);
    }

    @Override
    public int read() throws IOException {
      return is.read();
    }

    @Override
    public int read(byte[] buf) throws IOException {
      return is.read(buf);
    }

    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
      return is.read(buf, off, len);
    }

    @Override
    public int readLine(byte[] b, int off, int len) throws IOException {
      int count = 0, c;

      do {
        if ((c = read()) != -1) {
          b[off++] = (byte) c;
          count++;
        }
      } while (c != -1 && c != '\n' && count < len);
      // Returns -1 only when end of stream comes before any byte; a newline is stored and counted.
      // Example: body "ab\ncd" with len 10 fills a, b, \n and returns 3.
      return (count == 0 && c == -1) ? -1 : count;
    }

    @Override
    public boolean isFinished() {
      // Async state comes from the raw compressed stream, not from the decompressor.
      return sis.isFinished();
    }

    @Override
    public boolean isReady() {
      return sis.isReady();
    }

    @Override
    public void setReadListener(ReadListener readListener) {
      sis.setReadListener(readListener);
    }
  }
}
