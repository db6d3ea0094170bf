package com.evreren.common.base;

import org.apache.struts.upload.FormFile;

public class BaseImageForm extends BaseForm {

  private FormFile fileImg;

  /**
   * @return Returns the fileImg.
   */
  public FormFile getFileImg() {
    return fileImg;
  }

  /**
   * @param fileImg The fileImg to set.
   */
  public void setFileImg(FormFile fileImg) {
    this.fileImg = fileImg;
  }
}
