package com.evreren.common.exception;

import com.evreren.common.base.BaseForm;
import com.evreren.common.util.CBCHelper;
import com.evreren.common.util.UsmLogging;
import com.evreren.common.vo.UsmLogVO;

import javax.servlet.http.HttpServletRequest;

import evreren.util.logging.Log;

public class DefaultExceptionHandler implements ExceptionHandler {

    protected static Log log = Log.getInstance();
    private boolean verbose;
    private String daoErrorMessage;
    private String boErrorMessage;

    public void logError(BaseForm form, String alert, UsmLogging usmLogging,

    UsmLogVO lObj, HttpServletRequest request) {
        try {
            form.addErrAlert(alert);
        } catch (Exception ex) {
            log.error(ex, "Error parsing handling SoftSolError. Please report this Error to the R&D departement");
        } finally {
            if (usmLogging != null && lObj != null)
                usmLogging.updateUsrLogException(lObj);
            if (alert != null)
                log.error(alert);
        }
    }

    public void logError(BaseForm form, Throwable inCause, UsmLogging usmLogging, UsmLogVO lObj, HttpServletRequest request) {
        logError(form, inCause, null, usmLogging, lObj, request);
    }

    public void logError(BaseForm form, Throwable inCause, String jsEvent, UsmLogging usmLogging, UsmLogVO lObj,
            HttpServletRequest request) {
        try {
            jsEvent = checkJSEvent(jsEvent);
            form.addErrAlert(getExceptionGenericMessage(request, inCause) + jsEvent);
        } catch (Exception ex) {
            // If an exception occurs during the handling of the first exception
            // write the problem to the log and do nothing else. Do not forward the other exception
            // because it would erase the original exception error       
            log.error(ex, "Error parsing handling SoftSolError. Please report this Error to the R&D departement");
        } finally {
            if (usmLogging != null && lObj != null && !(inCause instanceof SoftSolBOException))
                usmLogging.updateUsrLogException(lObj);
            if (!(inCause instanceof SoftSolBOException))
                log.error(inCause, "");
        }
    }

    public void logInfo(BaseForm form, Throwable inCause, UsmLogging usmLogging, UsmLogVO lObj, HttpServletRequest request) {
        logInfo(form, inCause, null, usmLogging, lObj, request);
    }

    public void logInfo(BaseForm form, Throwable inCause, String jsEvent, UsmLogging usmLogging, UsmLogVO lObj,
            HttpServletRequest request) {
        String msg = getExceptionGenericMessage(request, inCause);
        try {
            jsEvent = checkJSEvent(jsEvent);
            form.addInfoAlert(msg + jsEvent);
        } catch (Exception ex) {
            // If an exception occurs during the handling of the first exception
            // write the problem to the log and do nothing else. Do not forward the other exception
            // because it would erase the original exception error       
            log.error(ex, "Error parsing handling SoftSolError - [logInfo]. Please report this Error to the R&D departement");
        } finally {
            if (usmLogging != null && lObj != null)
                usmLogging.updateUsrLogException(lObj);
            log.info(getExceptionGenericMessage(request, inCause));
        }
    }

    public void logInfo(BaseForm form, String inCause, UsmLogging usmLogging, UsmLogVO lObj, HttpServletRequest request) {
        logInfo(form, inCause, null, usmLogging, lObj, request);
    }

    public void logInfo(BaseForm form, String inCause, String jsEvent, UsmLogging usmLogging, UsmLogVO lObj, HttpServletRequest request) {
        try {
            jsEvent = checkJSEvent(jsEvent);
            form.addInfoAlert(inCause + jsEvent);
        } catch (Exception ex) {
            // If an exception occurs during the handling of the first exception
            // write the problem to the log and do nothing else. Do not forward the other exception
            // because it would erase the original exception error       
            log.error(ex, "Error parsing handling SoftSolError - [logInfo]. Please report this Error to the R&D departement");
        } finally {
            if (usmLogging != null && lObj != null)
                usmLogging.updateUsrLogException(lObj);
            log.info(inCause);
        }
    }

    public void logWarning(BaseForm form, Throwable inCause, UsmLogging usmLogging, UsmLogVO lObj, HttpServletRequest request) {
        logWarning(form, inCause, null, usmLogging, lObj, request);
    }

    public void logWarning(BaseForm form, Throwable inCause, String jsEvent, UsmLogging usmLogging, UsmLogVO lObj,
            HttpServletRequest request) {
        String msg = getExceptionGenericMessage(request, inCause);
        try {
            jsEvent = checkJSEvent(jsEvent);
            form.addAlert(msg + jsEvent);
        } catch (Exception ex) {
            // If an exception occurs during the handling of the first exception
            // write the problem to the log and do nothing else. Do not forward the other exception
            // because it would erase the original exception error       
            log.error(ex, "Error parsing handling SoftSolError - [logWarning]. Please report this Error to the R&D departement");
        } finally {
            if (usmLogging != null && lObj != null)
                usmLogging.updateUsrLogException(lObj);
            log.warning(msg);
        }
    }

    public void logWarning(BaseForm form, String inCause, UsmLogging usmLogging, UsmLogVO lObj, HttpServletRequest request) {
        logWarning(form, inCause, null, usmLogging, lObj, request);
    }

    public void logWarning(BaseForm form, String inCause, String jsEvent, UsmLogging usmLogging, UsmLogVO lObj, HttpServletRequest request) {
        try {
            jsEvent = checkJSEvent(jsEvent);
            form.addAlert(inCause + jsEvent);
        } catch (Exception ex) {
            // If an exception occurs during the handling of the first exception
            // write the problem to the log and do nothing else. Do not forward the other exception
            // because it would erase the original exception error       
            log.error(ex, "Error parsing handling SoftSolError - [logWarning]. Please report this Error to the R&D departement");
        } finally {
            if (usmLogging != null && lObj != null)
                usmLogging.updateUsrLogException(lObj);
            log.warning(inCause);
        }
    }

    public String getExceptionGenericMessage(HttpServletRequest request, Throwable inCause) {
        String message = "";
        //Walking the cause chain while it consists of SoftSolExceptions; the last one visited sets the message
        if (inCause != null) {
            Throwable cause = inCause;
            do {
                if (cause instanceof SoftSolDAOException) {
                    message = null;
                    if (verbose)
                        message = cause.getMessage();
                    else {
                        message = daoErrorMessage != null ? daoErrorMessage : "Exception occurred at the level of the Database, please check with your Administrator";

                        message = CBCHelper.translateKey(message, "softSuite", request);
                    }
                } else if (cause instanceof SoftSolBOException) {
                    message = cause.getMessage();
                } else {
                    message = null;
                    if (verbose)
                        message = cause.getMessage();
                    else {
                        message = boErrorMessage != null ? boErrorMessage : "Exception occurred at the level of the Application, please check with your Administrator";

                        message = CBCHelper.translateKey(message, "softSuite", request);
                    }
                }
                cause = cause.getCause();
            } while (cause instanceof SoftSolException);
        }
        return message;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public void setDaoErrorMessage(String daoErrorMessage) {
        this.daoErrorMessage = daoErrorMessage;
    }

    public void setBoErrorMessage(String boErrorMessage) {
        this.boErrorMessage = boErrorMessage;
    }

    public boolean getVerbose() {
        return verbose;
    }

    public String getDaoErrorMessage() {
        return daoErrorMessage;
    }

    public String getBoErrorMessage() {
        return boErrorMessage;
    }

    /**
     * Check the javaScript event, add parentheses if necessary.
     * @param jsEvent String
     * @return String
     */
    private String checkJSEvent(String jsEvent) {
        if (jsEvent == null || "".equals(jsEvent))
            return "";
        else {
            if ((jsEvent.indexOf("(")) < 0 && jsEvent.indexOf(")") < 0)
                jsEvent = jsEvent.concat("()");
            jsEvent = "[JSEvent:" + jsEvent + ";";
        }
        return jsEvent;
    }

}
