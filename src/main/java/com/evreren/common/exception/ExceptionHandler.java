/*
 * Contract for reporting exceptions and messages to the user and to the logs.
 * DefaultExceptionHandler implements each method by adding an error, info or plain alert to the
 * form, by updating the user log entry when both usmLogging and lObj are given, and by writing to
 * the application log. There, the overloads without jsEvent pass null, which appends no event
 * text.
 */
package com.evreren.common.exception;

import com.evreren.common.base.BaseForm;
import com.evreren.common.util.UsmLogging;
import com.evreren.common.vo.UsmLogVO;

import javax.servlet.http.HttpServletRequest;

public interface ExceptionHandler {

    public void logError(BaseForm form, Throwable inCause, UsmLogging usmLogging, UsmLogVO lObj, HttpServletRequest request);

    public void logError(BaseForm form, Throwable inCause, String jsEvent, UsmLogging usmLogging, UsmLogVO lObj, HttpServletRequest request);

    public void logInfo(BaseForm form, String inCause, UsmLogging usmLogging, UsmLogVO lObj, HttpServletRequest request);

    public void logInfo(BaseForm form, String inCause, String jsEvent, UsmLogging usmLogging, UsmLogVO lObj, HttpServletRequest request);

    public void logInfo(BaseForm form, Throwable inCause, UsmLogging usmLogging, UsmLogVO lObj, HttpServletRequest request);

    public void logInfo(BaseForm form, Throwable inCause, String jsEvent, UsmLogging usmLogging, UsmLogVO lObj, HttpServletRequest request);

    public void logWarning(BaseForm form, String inCause, String jsEvent, UsmLogging usmLogging, UsmLogVO lObj, HttpServletRequest request);

    public void logWarning(BaseForm form, String inCause, UsmLogging usmLogging, UsmLogVO lObj, HttpServletRequest request);

    public void logWarning(BaseForm form, Throwable inCause, String jsEvent, UsmLogging usmLogging, UsmLogVO lObj, HttpServletRequest request);

    public void logWarning(BaseForm form, Throwable inCause, UsmLogging usmLogging, UsmLogVO lObj, HttpServletRequest request);

    /**
     * Builds the user-facing text by walking the cause chain while it holds SoftSolExceptions; in
     * the default implementation the last one visited wins, and a null cause gives an empty
     * string.
     */
    public String getExceptionGenericMessage(HttpServletRequest request, Throwable inCause);

}
