/*
 * Struts dispatch handlers for image files: one streams a file from disk into the HTTP response,
 * one stores an uploaded image from a BaseImageForm in a per-application grid folder of the
 * repository, and one deletes a file from that folder. The store and delete handlers build the
 * folder the same way, from the first segment of the request URI unless an appName parameter
 * overrides it. The handlers keep no state between calls.
 */
package com.evreren.common.base;

import com.evreren.common.util.CBCHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

import evreren.util.FileUtil;
import evreren.util.StringUtil;

public class BaseImageAction extends BaseAction {

  /**
   * Writes the file named by the "path" request parameter to the response.
   */
  public ActionForward uploadIcon(ActionMapping mapping, ActionForm form, HttpServletRequest request,
      HttpServletResponse response) {
    try {

      response.reset(); // reset the buffered stream

      int len;
      String path = request.getParameter("path");

      // Cuts everything up to and including the context path, so with context /app the value
      // /app/img/a.png becomes /img/a.png; a path that does not contain it is kept whole.
      int index = path.indexOf((request.getContextPath()).trim());

      if (index >= 0) {
        index = index + request.getContextPath().length();
        path = path.substring(index);
      }

      String osName = System.getProperty("os.name");

      osName = osName.toLowerCase();
      String webRootPath = request.getRealPath("/");

      String separator = File.separator;
      path = StringUtil.replaceInString(path, "\\", separator);

      path = StringUtil.escapeString(path);

      String url = webRootPath + path;

      // outside Windows the path is used as given
      if (osName.indexOf("windows") < 0) {
        url = path;

      }

      File myfile = new File(FileUtil.escapePathTraversal(url));
      // The length goes through a String to an int, so a file longer than Integer.MAX_VALUE bytes
      // raises NumberFormatException, which the catch below reports.
      len = Integer.parseInt(String.valueOf(myfile.length()));
      byte[] cbuf = new byte[len];
      FileInputStream fis = new FileInputStream(FileUtil.escapePathTraversal(url));
      fis.read(cbuf);
      fis.close();

      response.getOutputStream().write(cbuf);
      response.getOutputStream().flush();
    } catch (Exception e) {
      // Any failure, including a missing path parameter, is answered with an XML error body
      // instead of the file bytes.
      CBCHelper.printXMLToResponse(response,
          CBCHelper.constructError(getExceptionGenericMessage(request, e)));
      log.error(e, "Error in uploadIcon method of BaseImageAction");
    }
    // Null tells Struts not to forward, because the response has already been written.
    return null;
  }

  /**
   * Saves an uploaded image into the application's grid folder of the repository.
   */
  public ActionForward uploadImg(ActionMapping mapping, ActionForm form, HttpServletRequest request,
      HttpServletResponse response) throws Exception {
    BaseImageForm baseForm = (BaseImageForm) form;
    FormFile fileImg = baseForm.getFileImg();
    String fileName = fileImg.getFileName();
    // Takes the text after the last dot, so photo.jpg gives jpg; a name with no dot is taken
    // whole.
    String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
    String imgName = request.getParameter("imgName");
    // Without imgName the stored name is the full upload name plus the extension, so photo.jpg is
    // saved as photo.jpg.jpg.
    if (imgName == null) {
      imgName = fileName;
    }
    String reqUri = request.getRequestURI();
    // For the URI /shop/img.do the second slash is at index 5, so appName is shop; a URI with no
    // second slash makes substring throw.
    int secondIndex = reqUri.indexOf("/", 1);
    String appName = reqUri.substring(1, secondIndex);

    appName = request.getParameter("appName") == null ? appName : request.getParameter("appName");

    String separator = File.separator;
    String path = FileUtil.getFileURLByName("repository") + separator + appName + separator
        + "grid" + separator;
    File f = new File(FileUtil.escapePathTraversal(path));
    if (!f.exists()) {
      f.mkdirs();
    }
    f = new File(FileUtil.escapePathTraversal(path + imgName + "." + extension));
    byte[] fileData = fileImg.getFileData();
    FileOutputStream fOut = new FileOutputStream(f);
    fOut.write(fileData);
    fOut.close();

    // Unlike the other handlers, this one forwards to the mapping's success target and lets
    // exceptions propagate to the caller.
    return mapping.findForward("success");
  }

  /**
   * Deletes an image.
   */
  public ActionForward deleteImg(ActionMapping mapping, ActionForm form, HttpServletRequest request,
      HttpServletResponse response) throws Exception {

    String imgName = request.getParameter("imgName");

    String reqUri = request.getRequestURI();
    int secondIndex = reqUri.indexOf("/", 1);
    String appName = reqUri.substring(1, secondIndex);
    appName = request.getParameter("appName") == null ? appName : request.getParameter("appName");

    String separator = File.separator;
    // imgName is used here as the whole file name, so it must include the extension that uploadImg
    // appends.
    String path = FileUtil.getFileURLByName("repository") + separator + appName + separator
        + "grid" + separator + imgName;

    File f = new File(FileUtil.escapePathTraversal(path));
    // The boolean from delete is not checked and the response is left empty.
    f.delete();
    return null;
  }

  @Override
  public ActionForward resetSession(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) throws Exception {

    // Returning null skips any forward; nothing in the session is touched.
    return null;
  }
}
