/*
 * Test servlet whose GET behaviour is driven by query parameters and whose POST reads a small
 * binary body. A GET with no parameters answers with the class name as plain text. Any parameter
 * sends the GET to processRequest, which handles, in a fixed order, an optional delay, a chosen
 * status code, a fixed 100-byte payload and a forced NullPointerException, so one request can
 * combine several of them. POST drops the first body byte, reads up to 100 more and logs them to
 * standard output without writing a reply. No state is kept between requests.
 */
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class webapp2webmod2_Servlet2 extends HttpServlet {
   
    /**
     * Delegates to the superclass so the container's configuration stays available through
     * getServletConfig; an override that skipped this call would lose it.
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }
    
    public void destroy() {
    }

    /** 
     * Processes HTTP <code>GET</code> requests that carry parameters.
     * @param request servlet request
     * @param response servlet response
     */
    protected void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {        
      // Runs first, so a requested delay holds the thread before any status or data below is
      // produced; for example processingTime=3 waits about three seconds.
      if(null != request.getParameter("processingTime")) {
        sleepAWhile(response, request.getParameter("processingTime"));
      }
      if(null != request.getParameter("responseCode")) { 
           // Stays 0 when the value is not an integer, and no range below accepts 0, so "xyz"
           // reaches the not-understood message. The value is trimmed first, so " 503 " parses as
           // 503.
           int myResponseCode = 0;
           try {
               myResponseCode = Integer.parseInt(request.getParameter("responseCode").trim());
           }
           catch(NumberFormatException e) {
               // not a number: answered below as not understood
           }
           // 400 fits both ranges, but this branch is tested first, so 400 is answered as an
           // error. A code inside a range that the called method does not list, such as 302 or
           // 450, sends no status at all.
           if((myResponseCode >= 400) && ( myResponseCode <= 505)) {
               sendErrorResponse(response, myResponseCode);
           }
           else if((myResponseCode >= 100) && (myResponseCode <= 400)) {
               sendOKResponse(response, myResponseCode);
           }
           else {
               // Only the binary output stream is used on this path, as in sleepAWhile and
               // sendData; calling getWriter in the same request after getOutputStream would throw
               // IllegalStateException.
               ServletOutputStream out = response.getOutputStream();
               out.println("Didn't understand your responseCode");
           }
      }
      // Only the exact value yes, after trimming, writes the payload; any other value is ignored.
      if(null != request.getParameter("sendData")) {
          if ((request.getParameter("sendData").trim().equals("yes")) ){
              sendData(response);
          }
      }
     // Dereferencing null throws a NullPointerException that leaves this method and doGet, so the
     // container treats the request as failed. It runs last, after any delay, status or payload
     // asked for in the same request.
     if(null !=request.getParameter("generateerror")) {
          String str = null;
          str.toString();
      }
    }
    
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
       
         // Any parameter at all, even one this servlet does not read, takes the processRequest
         // path; only a request with none gets the plain-text name.
         if(request.getParameterNames().hasMoreElements()) {
            processRequest(request, response);
         }
         else {
          
          System.out.println("In doGet method");
         PrintWriter out = response.getWriter();
         out.println("webapp2webmod2_Servlet2");
         out.close();
      }
    }

     protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
       
         System.out.println("In receive data method");
         DataInputStream clientStream = new DataInputStream(new BufferedInputStream(request.getInputStream()));
         // skip the first byte of the posted data
         clientStream.read();
         // Holds at most 100 bytes after the dropped one; any further body bytes are left unread.
         byte postedData[] = new byte[100];
         int length = 0, count;
         // read may return fewer bytes than asked, so this loops until the buffer is full or read
         // returns -1 at end of stream. For example, a 150-byte body fills all 100 slots after the
         // first byte is dropped and leaves 49 bytes unread.
         while((length < postedData.length) && ((count = clientStream.read(postedData, length, postedData.length - length)) > 0)) {
             length += count;
         }
         for(int i = 0; i < length; i++) {
             System.out.println("postedDataFromClient: " + postedData[i]);
         }
     }
      
     /**
      * Blocks the request thread for the given number of whole seconds. A non-integer value makes
      * parseInt throw NumberFormatException, and a negative one makes Thread.sleep throw
      * IllegalArgumentException; both are caught and their text is written to the response body
      * instead of failing the request.
      */
     protected void sleepAWhile(HttpServletResponse response, String duration) throws IOException {
           ServletOutputStream out = response.getOutputStream();
           try{
             Thread.sleep(1000 * (Integer.parseInt(duration)));
           }
           catch(Exception e){
                out.println(e.toString());
           }
    }
    
     /**
      * Writes 100 bytes, each of value 2, through a DataOutputStream, whose size() counts the
      * bytes written through it, so the declared content length is 100. Each byte is also echoed
      * to standard output.
      */
     protected void sendData(HttpServletResponse response) throws IOException {
         System.out.println("In send data method");
         DataOutputStream clientStream = new DataOutputStream(response.getOutputStream());
         byte sendData[] = new byte[100];
         for(int i = 0; i < sendData.length; i++) {
             sendData[i] = 2;
             System.out.println(sendData[i]);
         }
         clientStream.write(sendData, 0, sendData.length);
         System.out.println("sendData size :" + sendData.length);
         // Set after the write because size() only reflects bytes already written; read before the
         // write it would be 0.
         response.setContentLength(clientStream.size());
         clientStream.close();  
     }
     
     /**
      * Maps each listed 4xx or 5xx code to the matching HttpServletResponse constant and sends it
      * with sendError. The ifs are independent, but their values are distinct, so at most one
      * fires, and unlisted codes such as 418 or 450 send nothing.
      */
     protected void sendErrorResponse(HttpServletResponse response, int responseCode) throws IOException {
            if(responseCode == 400) {
                  response.sendError(HttpServletResponse.SC_BAD_REQUEST);
            }
            if(responseCode == 401) {
                  response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            }
            if(responseCode == 402) {
                  response.sendError(HttpServletResponse.SC_PAYMENT_REQUIRED);
            }
            if(responseCode == 403) {
                  response.sendError(HttpServletResponse.SC_FORBIDDEN);
            }
            if(responseCode == 404) {
                  response.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
            if(responseCode == 405) {
                  response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
            }
            if(responseCode == 406) {
                  response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE);
            }
            if(responseCode == 407) {
                  response.sendError(HttpServletResponse.SC_PROXY_AUTHENTICATION_REQUIRED);
            }
            if(responseCode == 408) {
                  response.sendError(HttpServletResponse.SC_REQUEST_TIMEOUT);
            }
            if(responseCode == 409) {
                  response.sendError(HttpServletResponse.SC_CONFLICT);
            }
            if(responseCode == 410) {
                  response.sendError(HttpServletResponse.SC_GONE);
            }
            if(responseCode == 411) {
                  response.sendError(HttpServletResponse.SC_LENGTH_REQUIRED);
            }
            if(responseCode == 412) {
                  response.sendError(HttpServletResponse.SC_PRECONDITION_FAILED);
            }
            if(responseCode == 413) {
                  response.sendError(HttpServletResponse.SC_REQUEST_ENTITY_TOO_LARGE);
            }
            if(responseCode == 414) {
                  response.sendError(HttpServletResponse.SC_REQUEST_URI_TOO_LONG);
            }
            if(responseCode == 415) {
                  response.sendError(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE);
            }
            if(responseCode == 416) {
                  response.sendError(HttpServletResponse.SC_REQUESTED_RANGE_NOT_SATISFIABLE);
            }
            if(responseCode == 417) {
                  response.sendError(HttpServletResponse.SC_EXPECTATION_FAILED);
            }
            if(responseCode == 500) {
                  response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
            if(responseCode == 501) {
                  response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
            }
            if(responseCode == 502) {
                  response.sendError(HttpServletResponse.SC_BAD_GATEWAY);
            }
            if(responseCode == 503) {
                  response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
            }
            if(responseCode == 504) {
                  response.sendError(HttpServletResponse.SC_GATEWAY_TIMEOUT);
            }
            if(responseCode == 505) {
                  response.sendError(HttpServletResponse.SC_HTTP_VERSION_NOT_SUPPORTED);
            }
     }
    
     /**
      * Follows the same pattern for 1xx to 3xx codes, also through sendError. 302, 306 and any
      * unlisted value in range produce no call, and 400 never arrives here because the caller's
      * error branch takes it first.
      */
     protected void sendOKResponse(HttpServletResponse response, int responseCode) throws IOException {
           if(responseCode == 100) {
                  response.sendError(HttpServletResponse.SC_CONTINUE);
            }      
           if(responseCode == 101) {
                  response.sendError(HttpServletResponse.SC_SWITCHING_PROTOCOLS);
            }
           if(responseCode == 200) {
                  response.sendError(HttpServletResponse.SC_OK);
            }
           if(responseCode == 201) {
                  response.sendError(HttpServletResponse.SC_CREATED);
            }
           if(responseCode == 202) {
                  response.sendError(HttpServletResponse.SC_ACCEPTED);
            }
           if(responseCode == 203) {
                  response.sendError(HttpServletResponse.SC_NON_AUTHORITATIVE_INFORMATION);
            }
           if(responseCode == 204) {
                  response.sendError(HttpServletResponse.SC_NO_CONTENT);
            }
           if(responseCode == 205) {
                  response.sendError(HttpServletResponse.SC_RESET_CONTENT);
            }
           if(responseCode == 206) {
                  response.sendError(HttpServletResponse.SC_PARTIAL_CONTENT);
            }
           if(responseCode == 300) {
                  response.sendError(HttpServletResponse.SC_MULTIPLE_CHOICES);
            }
           if(responseCode == 301) {
                  response.sendError(HttpServletResponse.SC_MOVED_PERMANENTLY);
            }
             if(responseCode == 303) {
                  response.sendError(HttpServletResponse.SC_SEE_OTHER);
            }
            if(responseCode == 304) {
                  response.sendError(HttpServletResponse.SC_NOT_MODIFIED);
            }
            if(responseCode == 305) {
                  response.sendError(HttpServletResponse.SC_USE_PROXY);
            }
            if(responseCode == 307) {
                  response.sendError(HttpServletResponse.SC_TEMPORARY_REDIRECT);
            }
     }
    /** 
     * Returns a short description of the servlet.
     */
    public String getServletInfo() {
        // Fixed text, the same for every call and unrelated to any request.
        return "Short description";
    }
    
}
