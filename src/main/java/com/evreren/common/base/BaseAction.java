/*
 * Serves as the shared Struts dispatch base for the application's actions. Each dispatched call
 * goes through dispatchMethod, which sets UTF-8 decoding, sends a user who was kicked out of this
 * same session to "userAccountLock", publishes grid toolbar placement and the augmentation flag,
 * and checks per-method constraints against the security BO before handing over to DispatchAction.
 * Collaborators arrive through setters and are read by the endpoints that write straight to the
 * response and return null: preferences, favorites, charts, CSS, export polling and number
 * formats. Session attributes such as userCode, RemoteUser and zRequest carry per-user state. The
 * AG Grid and DataTables helpers turn client JSON into SQL fragments stored on a GridParamsSCImpl
 * and turn result rows back into JSON.
 */
package com.evreren.common.base;

import com.google.gson.Gson;
import com.evreren.aggrid.filter.ColumnFilter;
import com.evreren.aggrid.request.ColumnVO;
import com.evreren.aggrid.request.ServerSideGetRowsRequest;
import com.evreren.aggrid.request.SortModel;
import com.evreren.common.beantransform.DataTransformerInterface;
import com.evreren.common.cbc.AccessKeys;
import com.evreren.common.cbc.Translator;
import com.evreren.common.exception.ExceptionHandler;
import com.evreren.common.exception.SoftSolBOException;
import com.evreren.common.exception.SoftSolException;
import com.evreren.common.util.CBCHelper;
import com.evreren.common.util.SoftSuiteProperties;
import com.evreren.common.util.UsmLogging;
import com.evreren.common.util.refelection.ReflectionUtil;
import com.evreren.common.util.spring.SpringUtil;
import com.evreren.common.vo.CommonFormatCO;
import com.evreren.common.vo.GridParamsSCImpl;
import com.evreren.common.vo.SecurityVO;
import com.evreren.common.vo.UsmLogVO;
import com.evreren.datatables.mapping.DataTablesInput;
import com.evreren.usm.bo.common.CommonUtilBO;
import com.evreren.usm.bo.util.PrivilegeBO;
import com.evreren.usm.vo.common.MenuVO;
import com.evreren.usm.vo.common.ParamsVO;
import com.evreren.usm.vo.util.CommonParamVO;
import com.evreren.usm.vo.util.UserContextVO;
import com.thoughtworks.xstream.io.xml.xppdom.Xpp3Dom;
import com.thoughtworks.xstream.io.xml.xppdom.Xpp3DomBuilder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;
import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.web.util.HtmlUtils;

import evreren.util.FileUtil;
import evreren.util.NumberUtil;
import evreren.util.StringUtil;
import evreren.util.logging.Log;

/**
 * Struts 1 keeps one Action instance per mapping and shares it across request threads, so the
 * fields below hold configuration set through the setters rather than per-request state;
 * per-request data travels in the request and session.
 */
public class BaseAction extends DispatchAction
{
	/**
	 * Static logger shared by every instance and subclass.
	 */
	protected static Log log = Log.getInstance();

	/**
	 * Used by copyProperties; when it is not set, copyProperties logs an error and returns null
	 * instead of copying.
	 */
	DataTransformerInterface dataTransformer;

	/**
	 * Optional logging sink; the updateUsrLog methods skip the call when it is null, and it is
	 * handed on to the error handler in every handleException variant.
	 */
	UsmLogging usmLogging = null;

	/**
	 * Backs user names, preferences, constraint checks, actions chaining, versioning and
	 * augmentation; the preference methods log and skip their work when it is null. It can be set
	 * through either setSecurityBO overload.
	 */
	private BaseSecurityBoInt securityBO = null;

    /**
     * Read by the augmented findForward to turn a menuVar into the menu code passed to the
     * augmentation bean.
     */
    private PrivilegeBO privilegeBO = null;

	/**
	 * When null, the handleException variants do nothing and getExceptionGenericMessage returns an
	 * empty string.
	 */
	private ExceptionHandler errorHandler = null;

	private Map menuVarMap;

	/**
	 * Name of the Struts forward that dispatchMethod returns when allowForwarding refuses the
	 * requested method.
	 */
	private String errorPage = null;

	/**
	 * loadAccessKeys writes this object's XML; when it is null that endpoint answers with an empty
	 * body.
	 */
	private AccessKeys accessKeys;

	/**
	 * loadTranslator writes the translations XML from this object for the current request.
	 */
	private Translator translator;

	// ---------------------------------------------------------------------------------
	// Default menuVar and action constrains used to check whether forwarding
	// to an action method is allowed (see allowForwarding)
	// ---------------------------------------------------------------------------------
	private String dasMenuVar = null;

	/**
	 * Maps a dispatch method name to a constraint string of the form "RIGHTS" or
	 * "RIGHTS[menuVar]". For example "add, modify [M1]" becomes "add,modify[M1]" once spaces are
	 * removed, and requires add and modify rights on menu M1. A method with no entry is not
	 * checked.
	 */
	private Map dasConstrains;

	private String logOutPage;
	
	/**
	 * Loads and saves the favorite parameters used by addToFavorites and removeFromFavorites.
	 */
	private CommonUtilBO commonUtilBO;

    // --------------------------------------------------------------------------------------
	// Public methods start here
	// --------------------------------------------------------------------------------------
	public DataTransformerInterface getDataTransformer()
	{
		return dataTransformer;
	}
	
	public UsmLogging getUsmLogging()
	{
		return usmLogging;
	}

	public BaseSecurityBoInt getSecurityBO()
	{
		return securityBO;
	}

	public void setSecurityBO(BaseSecurityBoInt secBo)
	{
		this.securityBO = secBo;
	}

	public ExceptionHandler getErrorHandler()
	{
		return errorHandler;
	}

	public String getErrorPage()
	{
		return errorPage;
	}

	public AccessKeys getAccessKeys()
	{
		return accessKeys;
	}

	public Map getMenuVarMap()
	{
		return menuVarMap;
	}

	public Translator getTranslator()
	{
		return translator;
	}

	public String getDasMenuVar()
	{
		return dasMenuVar;
	}

	public Map getDasConstrains()
	{
		return dasConstrains;
	}

	public String getLogOutPage()
	{
		return logOutPage;
	}

	public void setDataTransformer(DataTransformerInterface dataTransformer)
	{
		this.dataTransformer = dataTransformer;
	}
	
	public void setUsmLogging(UsmLogging usmLogging)
	{
		this.usmLogging = usmLogging;
	}
	
	/**
	 * Second setter for the same field, taking the concrete BaseSecurityBO type instead of the
	 * interface.
	 */
	public void setSecurityBO(BaseSecurityBO securityBO)
	{
		this.securityBO = securityBO;
	}

	public void setErrorHandler(ExceptionHandler errorHandler)
	{
		this.errorHandler = errorHandler;
	}

	public void setErrorPage(String errorPage)
	{
		this.errorPage = errorPage;
	}

	public void setAccessKeys(AccessKeys accessKeys)
	{
		this.accessKeys = accessKeys;
	}

	public void setMenuVarMap(Map menuVarMap)
	{
		this.menuVarMap = menuVarMap;
	}

	public void setTranslator(Translator translator)
	{
		this.translator = translator;
	}

	public void setDasMenuVar(String menuVar)
	{
		this.dasMenuVar = menuVar;
	}

	public void setDasConstrains(Map constrains)
	{
		this.dasConstrains = constrains;
	}

	public void setLogOutPage(String logOutPage)
	{
		this.logOutPage = logOutPage;
	}

	/**
	 * Returns the list produced by the transformer's copyObject for the locale, or null after
	 * logging when no transformer is configured.
	 */
	protected ArrayList copyProperties(Object dest, Object src, Locale loc)
	{
		if (dataTransformer != null)
		{
			return dataTransformer.copyObject(dest, src, loc);
		}
		else
		{
			log.error("Error calling copyProperties: null value for dataTransformer property of type com.evreren.common.beantransform.DefaultDataTransformer");
		}
		return null;
	}

	/**
	 * Uses the Struts locale stored in the session under Globals.LOCALE_KEY and falls back to the
	 * request's own locale only when the session has none.
	 */
	protected Locale getLocale(HttpServletRequest request)
	{
		Locale result = (Locale) request.getSession().getAttribute(Globals.LOCALE_KEY);
		if (result == null)
		{
			result = request.getLocale();
		}
		return result;
	}

	protected void updateUsrLogAction(UsmLogVO logObject)
	{
		if (usmLogging != null)
		{
			usmLogging.updateUsrLogAction(logObject);
		}
	}

	protected void updateUsrLogException(UsmLogVO logObject)
	{
		if (usmLogging != null)
		{
			usmLogging.updateUsrLogException(logObject);
		}
	}

	/**
	 * Reads the "userLang" session attribute as a numeric string; a missing, non-String or
	 * non-numeric value prints the stack trace and yields 0.
	 */
	protected int getUserLang(HttpServletRequest req)
	{
		int uLang = 0;
		try
		{
			uLang = Integer.parseInt((String) req.getSession().getAttribute("userLang"));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return uLang;
	}

	/**
	 * Same parsing as getUserLang but for the "systemLang" session attribute; any failure gives 0.
	 */
	protected int getSystemLang(HttpServletRequest req)
	{
		int sLang = 0;
		try
		{
			sLang = Integer.parseInt((String) req.getSession().getAttribute("systemLang"));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return sLang;
	}

	/**
	 * Parses the "userCode" session attribute; 0 is the result when there is no logged user or the
	 * value is not numeric, and callers such as dispatchMethod, generateChart and checkForExport
	 * treat 0 as no user code.
	 */
	protected int getUserCode(HttpServletRequest req)
	{
		int uCode = 0;
		try
		{
			uCode = Integer.parseInt((String) req.getSession().getAttribute("userCode"));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return uCode;
	}

	protected String getUserName(HttpServletRequest req)
	{
		// Takes the container-authenticated login first and uses the "RemoteUser" session
		// attribute when that is null or empty.
		String username = req.getRemoteUser();

		if ((username == null) || (username.equals("")))
		{
			username = (String) req.getSession().getAttribute("RemoteUser");
		}

		try
		{
			// The login is URL-decoded as UTF-8 before the full-name lookup; any exception in
			// decoding, context lookup or the BO call is logged and the method returns null.
			String decodedUserName = StringUtil.decode(username, "UTF-8");
			log.info(" ======>> username         [" + username + "]");
			log.info(" ======>> username decode  [" + decodedUserName + "]");

			// The security BO receives this flag as the text "true" or "false"; it becomes "true"
			// when the user context marks the user as either a reference supplier or an RCS user.
			String isRefSupplier = "false";
			UserContextVO userContext = UserContextVO.getUserContext(req);
			if (userContext.isRefSuppUser() || userContext.isRcsUser())
			{
				isRefSupplier = "true";
			}

			String userFullName = securityBO.getUserFullName(decodedUserName, isRefSupplier);

			log.info(" ======>> userFullName  [" + userFullName + "]    isRefSupplierUser [" + isRefSupplier + "]   isRcsUser [" + userContext.isRcsUser() + "]");

			return userFullName;
		}
		catch (Exception e)
		{
			log.error("Error in getUserName in BaseAction.java  \n" + e);
			return null;
		}

	}

	/**
	 * Returns the raw login with the same session fallback as getUserName, without decoding or BO
	 * lookup; it is null when neither source holds a value.
	 */
	protected String getUserLogin(HttpServletRequest req)
	{
		String username = req.getRemoteUser();

		if ((username == null) || (username.equals("")))
		{
			username = (String) req.getSession().getAttribute("RemoteUser");
		}
		return username;
	}

	/**
	 * @param idTag
	 * @param lstSec
	 * @param req
	 * @see com.evreren.common.util.CBCHelper
	 */
	protected void setSecurity(String idTag, HashMap lstSec, HttpServletRequest req)
	{
		CBCHelper.setSecurity(idTag, lstSec, req);
	}


    /**
     * Initialize the request with the CMS augmentation parameter that
     * indicates whether the menu is CMS augmentation default menu
     * @param isCMSAugType
     * @param req
     */
    protected void setCMSAugType(boolean isCMSAugType,HttpServletRequest req)
    {
        CBCHelper.setCMSAugType(isCMSAugType, req);
    }
    
	/**
	 * @param actions
	 * @param req
	 * @see com.evreren.common.util.CBCHelper
	 */
	protected void setActionsChaining(Collection actions, HttpServletRequest req)
	{
		CBCHelper.setActionsChaining(actions, req);
	}

	/**
	 * @param objName
	 * @param XML
	 * @param req
	 * @see com.evreren.common.util.CBCHelper
	 */
	protected void setPreferences(String objName, String XML, HttpServletRequest req)
	{
		CBCHelper.setPreferences(objName, XML, req);
	}

	/**
	 *
	 * Action called by Preferences [Save Prefernces Button]
	 *
	 * @param ActionMapping
	 *            actionMapping
	 * @param ActionForm
	 *            actionForm
	 * @param HttpServletRequest
	 *            request
	 * @param HttpServletResponse
	 *            response
	 * @return ActionForward
	 */
	public ActionForward savePreferences(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
	{
		// Each input is read from the request parameters and then from request attributes, so a
		// caller that stores xmlData, uri and appName as attributes gets the same save as a
		// browser post.
		int userId = getUserCode(request);
		String prf = request.getParameter("xmlData");
		if (prf == null)
		{
			prf = (String) request.getAttribute("xmlData");
		}
		String objName = request.getParameter("uri");
		if (objName == null)
		{
			objName = (String) request.getAttribute("uri");
		}
		String appName = request.getParameter("appName");
		if (appName == null)
		{
			appName = (String) request.getAttribute("appName");
		}

		// Unlike the other inputs, moduleName has no attribute fallback; a missing, empty or
		// literal "null" value is replaced by the application name so preferences are still keyed
		// by a module.
		String moduleName = request.getParameter("moduleName");
		// in case of no modules, the value is null ==> then set moduleName= App
		// Name
		if ((moduleName == null) || ("".equals(moduleName)) || ("null".equalsIgnoreCase(moduleName)))
		{
			moduleName = appName;
		}

		// A SoftSolException from the save is logged and swallowed, so the client receives the
		// same empty response whether or not the save worked.
		try
		{
			if (securityBO != null)
			{
				securityBO.setPreferences(userId, appName, moduleName, objName, prf);
			}
			else
			{
				log.info("null value for securityBO in BaseAction: Set up securityBO property in BaseAction bean");
			}
		}
		catch (SoftSolException ex)
		{
			log.error(ex, "Error in function:savePreferences class:BaseAction");
		}
		// Returning a null ActionForward tells Struts the response is complete, so no page is
		// rendered.
		return null;
	}

	// to delete objectPreference objName, appName, moduleName
	public void deleteObjectPreferences(String objName, String appName, String moduleName)
	{

		// in case of no modules, the value is null ==> then set moduleName= App
		// Name
		if ((moduleName == null) || ("".equals(moduleName)) || ("null".equalsIgnoreCase(moduleName)))
		{
			moduleName = appName;
		}
		try
		{

			if (securityBO != null)
			{
				securityBO.deleteObjectPreferences(appName, moduleName, objName);
			}
			else
			{
				log.info("null value for securityBO in BaseAction: Set up securityBO property in BaseAction bean");
			}

		}
		catch (SoftSolException ex)
		{
			log.error(ex, "Error in function:deleteObjectPreferences class:BaseAction");

		}
	}

	/**
	 *
	 * Action called by Preferences [Save Default Preferences Button]
	 *
	 * @param ActionMapping
	 *            actionMapping
	 * @param ActionForm
	 *            actionForm
	 * @param HttpServletRequest
	 *            request
	 * @param HttpServletResponse
	 *            response
	 * @return ActionForward
	 */
	public ActionForward saveDefaultPreferences(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
	{
		getUserCode(request);
		String prf = request.getParameter("xmlData");
		if (prf == null)
		{
			prf = (String) request.getAttribute("xmlData");
		}
		String objName = request.getParameter("uri");
		if (objName == null)
		{
			objName = (String) request.getAttribute("uri");
		}
		String appName = request.getParameter("appName");
		if (appName == null)
		{
			appName = (String) request.getAttribute("appName");
		}

		// Default preferences are stored with the module set to the application name and keyed by
		// menuVar rather than by user.
		String moduleName = appName;

		String menuVar = request.getParameter("menuVar");
		if (menuVar == null)
		{
			menuVar = (String) request.getAttribute("menuVar");
		}
		try
		{
			if (securityBO != null)
			{
				securityBO.setDefaultPreferences(menuVar, appName, objName, prf, moduleName);
			}
			else
			{
				log.info("null value for securityBO in BaseAction: Set up securityBO property in BaseAction bean");
			}
		}
		catch (SoftSolException ex)
		{
			log.error(ex, "Error in function:saveDefaultPreferences class:BaseAction");
		}
		return null;
	}

	/**
	 * Called by Java Script to load the access keys XML
	 *
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return ActionForward
	 */
	public ActionForward loadAccessKeys(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
	{
		// Writes the access keys XML straight to the response; with no accessKeys configured the
		// response stays empty.
		if (accessKeys != null)
		{
			CBCHelper.printXMLToResponse(response, accessKeys.getAccessKeysXml());
		}
		return null;
	}

	/**
	 * Called by Java Script only to load Javascript Dictionary
	 *
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return ActionForward
	 */
	public ActionForward loadTranslator(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
	{

		if (translator != null)
		{
			// The translations XML depends on the request, so each call builds it for the current
			// user.
			CBCHelper.printXMLToResponse(response, translator.getTranslationsXml(request));
		}
		return null;
	}

	/**
	 * Called by Java Script to save the parameters of the current menu as a
	 * favorite
	 *
	 * @param action
	 * @param form
	 * @param request
	 * @param response
	 * @return ActionForward
	 */
	public ActionForward addToFavorites(ActionMapping action, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		// req = zRequest to get the parameters of actionChaining

		HttpServletRequest req = (HttpServletRequest) request.getSession().getAttribute("zRequest");
		// Collects the configured parameters of menuVar and type, fills each with its current
		// value and saves them under the favorite name. Session parameters come from the session;
		// the others come from the request saved in the session as "zRequest".
		ParamsVO paramsVO = new ParamsVO();
		int userCode = this.getUserCode(request);
		String menuVar = request.getParameter("menuVar");
		String type = request.getParameter("type");
		// The browser sends the text "undefined" when no type is set, and it is turned into null
		// before the parameter lookup.
		if ("undefined".equals(type)) //$NON-NLS-1$
		{
			type = null;
		}
		String name = request.getParameter("name");
		String favComments = request.getParameter("favComments");

		MenuVO menuVO = new MenuVO();

		menuVO.setMenuVar(menuVar);
		menuVO.setType(type);
		Collection col = commonUtilBO.getParams(menuVO);
		Iterator it = col.iterator();
		// The array is sized to the collection, but the index advances only for entries with a
		// parameter name. With three parameters where the second has no name, the array ends up as
		// [p1, p3, null].
		ParamsVO[] params = new ParamsVO[col.size()];
		int i = 0;
		while (it.hasNext())
		{
			paramsVO = (ParamsVO) it.next();
			if (paramsVO != null && paramsVO.getParamName() != null)
			{
				String varVal = "";
				if (paramsVO.getIsSession().equals("1"))
				{
					Object sessionValue = request.getSession().getAttribute(paramsVO.getParamName());
					// Non-String session values are stored through toString; a missing attribute
					// is saved as an empty string.
					String session = sessionValue == null ? null : sessionValue.toString();
					if (session == null)
					{
						session = "";
						log.debug(". . . Error in retrieving value for session parameter '" + paramsVO.getParamName() + "'. Setting it to empty string");
					}
					varVal = session;

				}
				else
				{
					String rq = "";
					try
					{
						// When no "zRequest" is in the session, calling it throws
						// NullPointerException, and the catch reads the parameter from the current
						// request instead.
						rq = req.getParameter(paramsVO.getParamName());
					}
					catch (Exception ex)
					{
						rq = request.getParameter(paramsVO.getParamName());
					}
					if (rq == null)
					{
						rq = "";
						log.debug(". . . Error in  retrieving value for parameter '" + paramsVO.getParamName() + "'. Setting it to empty string");
					}
					else if ("addToFavorites".equals(rq) && paramsVO.getParamName().equals("actionType"))
					{
						rq = "";
					}
					varVal = rq;
				}
				paramsVO.setParamValue(varVal);
				paramsVO.setUserCode(userCode);
				params[i] = paramsVO;
				i++;
			}
		}
		try
		{
			// On success nothing is written to the response; on a SoftSolException the client
			// receives a translated, HTML-escaped message as text/html.
			commonUtilBO.saveParamsValue(params, name, favComments);
		}
		catch (SoftSolException ex)
		{
			response.setContentType("text/html;charset=UTF-8");
			try
			{
				// A business exception with non-empty text shows that text; any other
				// SoftSolException, or one with empty text, falls back to the "Name is already
				// used" key before translation.
				String message = (ex instanceof SoftSolBOException) && (StringUtil.nullToEmpty(ex.getMessage()).length() != 0) ? ex.getMessage() : "Name is already used"; //$NON-NLS-1$
				message = translate(message, "softsuite", request);
				PrintWriter out = response.getWriter();
				out.print(HtmlUtils.htmlEscape(message));
				out.flush();
			}
			catch (Exception e)
			{
				log.error(e, "");
			}
		}
		return null;
	}

	/**
	 * Called by Java Script only, removes a favorite of the user
	 *
	 * @param action
	 * @param form
	 * @param request
	 * @param response
	 * @return ActionForward
	 */

	public ActionForward removeFromFavorites(ActionMapping action, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		HttpServletRequest req = (HttpServletRequest) request.getSession().getAttribute("zRequest");
		PrintWriter out = null;
		try
		{
			// Deletes the favorite matching the menuVar and the user code read from the session.
			String menuVar = request.getParameter("menuVar");
			int userCode = this.getUserCode(request);
			ParamsVO paramsVO = new ParamsVO();
			paramsVO.setMenuVar(menuVar);
			paramsVO.setUserCode(userCode);
			commonUtilBO.deleteFavorite(paramsVO);
		}
		catch (Exception ex)
		{
			// Any failure, not only SoftSolException, writes an HTML-escaped translated message;
			// the generic key is used unless the exception is a business exception with text.
			response.setContentType("text/html;charset=UTF-8");
			String message = (ex instanceof SoftSolBOException) && (StringUtil.nullToEmpty(ex.getMessage()).length() != 0) ? ex.getMessage() : "Can not delete this favorite"; //$NON-NLS-1$
			message = translate(message, "softsuite", request);
			out = response.getWriter();
			out.print(HtmlUtils.htmlEscape(message));
			out.flush();
			log.error(ex, "");

		}
		finally
		{
			try
			{
				// The writer is opened only in the catch, so it is closed here only when an error
				// message was written.
				if (out != null)
				{
					out.close();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}

	// calls handleException(BaseForm form, Throwable ex, String jsEvent, UsmLogVO lobj, HttpServletRequest request)
	protected void handleException(BaseForm form, Throwable ex, UsmLogVO lobj, HttpServletRequest request)
	{
		// Convenience overload that passes no JavaScript event to the full handler.
		this.handleException(form, ex, null, lobj, request);
	}

	// Delegates SoftSol exceptions to the "ExceptionHandler" bean according to their message type
	protected void handleException(BaseForm form, Throwable ex, String jsEvent, UsmLogVO lobj, HttpServletRequest request)
	{
		// Only SoftSolException instances are routed, by their message type; other throwables and
		// calls with no errorHandler are ignored. Types other than INFO and WARNING, including
		// unknown ones, go to logError.
		int type = -1;
		if (ex instanceof SoftSolException)
		{
			SoftSolException solEx = (SoftSolException) ex;
			type = solEx.getMsgType();

			if (errorHandler != null)
			{
				switch (type)
				{
					case SoftSolException.INFO:
						errorHandler.logInfo(form, ex, jsEvent, usmLogging, lobj, request);
						break;
					case SoftSolException.WARNING:
						errorHandler.logWarning(form, ex, jsEvent, usmLogging, lobj, request);
						break;
					case SoftSolException.ERROR:
						errorHandler.logError(form, ex, jsEvent, usmLogging, lobj, request);
						break;
					default:
						errorHandler.logError(form, ex, jsEvent, usmLogging, lobj, request);
				}
			}
		}

	}

	// ---------------------------------------------------------------------------------
	/**
	 * Method to handle info messages as SoftSol info messages
	 */
	protected void handleExceptionInfo(BaseForm form, String alert, String jsEvent, UsmLogVO lobj, HttpServletRequest request)
	{
		if (errorHandler != null)
		{
			// Treats a plain alert text as an info message; nothing happens when no errorHandler
			// is configured.
			errorHandler.logInfo(form, alert, jsEvent, usmLogging, lobj, request);
		}
	}

	// ---------------------------------------------------------------------------------
	/**
	 * @see #handleExceptionInfo(BaseForm, String, String, UsmLogVO, HttpServletRequest)
	 */
	protected void handleExceptionInfo(BaseForm form, String alert, UsmLogVO lobj, HttpServletRequest request)
	{
		// Overload without a JavaScript event.
		this.handleExceptionInfo(form, alert, null, lobj, request);
	}

	// ---------------------------------------------------------------------------------
	/**
	 * Method to handle warning messages
	 */
	protected void handleExceptionWarning(BaseForm form, String alert, String jsEvent, UsmLogVO lobj, HttpServletRequest request)
	{
		if (errorHandler != null)
		{
			// Sends a plain alert text through the handler's warning path; without an errorHandler
			// it is dropped.
			errorHandler.logWarning(form, alert, jsEvent, usmLogging, lobj, request);
		}
	}

	// ---------------------------------------------------------------------------------
	/**
	 * @see #handleExceptionWarning(BaseForm, String, String, UsmLogVO, HttpServletRequest)
	 */
	protected void handleExceptionWarning(BaseForm form, String alert, UsmLogVO lobj, HttpServletRequest request)
	{
		// Overload without a JavaScript event.
		this.handleExceptionWarning(form, alert, null, lobj, request);
	}

	// ---------------------------------------------------------------------------------
	protected String getExceptionGenericMessage(HttpServletRequest request, Throwable inCause)
	{
		// Returns the handler's generic text for the cause, or an empty string after logging when
		// no errorHandler is configured.
		String message = null;
		if (errorHandler != null)
		{
			message = errorHandler.getExceptionGenericMessage(request, inCause);
		}
		else
		{

			message = "";
			log.error("null value for \"errorHandler\" property of type com.evreren.common.exception.ExceptionHandler\nCheck \"errorHandler\" property in BaseAction bean");
		}
		return message;
	}

	// ---------------------------------------------------------------------------------
	/**
	 * Translate the passed key for the user
	 *
	 * @param key
	 * @param menuVar
	 * @param request
	 * @return translated text
	 * @see CBCHelper#translateKey(String, String, HttpServletRequest)
	 */
	protected String translate(String key, String menuVar, HttpServletRequest request)
	{
		return CBCHelper.translateKey(key, menuVar, request);
	}

	// --------------------------------------------------------------------------------------
	/**
	 * All forwarding for this action and inherited actions has been enforced to
	 * be verified for constrains valid for it. Constrains will be valid if user
	 * has permissions for the forwarded pages, this will deny the case where
	 * user can get forms while he has no permission over the forwarding page.
	 * <p>
	 * Important Notice :<br>
	 * If not constrains map given, then allowed always.<br>
	 * If No MenuVar given for constrain, then the defaulted will be set.
	 *
	 * </p>
	 *
	 * @param actionName
	 * @param userCode
	 * @return true if forwarding allowed for user
	 * @throws SoftSolException :
	 *             thrown if security validation failed
	 * @see BaseSecurityBoInt#getSimpleAccess(String, int)
	 */
	private boolean allowForwarding(String actionName, int userCode) throws SoftSolException
	{
		// Decides whether the current user may run actionName. No map, or no entry for the method,
		// allows it. Otherwise the entry is split into rights and menuVar, falling back to
		// dasMenuVar, and every right named in the entry must be granted by the security VO for
		// that menu. An empty rights part or a missing menuVar throws instead of answering false.
		String constVal = null;
		String menuVarVal = null;

		//
		// checking no constrains set
		//
		if (dasConstrains == null)
		{
			return true;
		}
		else
		{
			Object entry = dasConstrains.get(actionName);
			if (entry == null)
			{
				return true;
			}
			else
			{
				// Map values must be Strings; another type fails this cast with
				// ClassCastException, which propagates to dispatchMethod.
				String actionEntry = (String) entry;
				// removing all spaces
				actionEntry = actionEntry.replaceAll(" ", "");
				int index = actionEntry.indexOf("[");
				if (index != -1)
				{
					// using the menu var for this action entry
					constVal = actionEntry.substring(0, index);
					// The menuVar is taken from after "[" up to the last character, so the closing
					// bracket is expected to end the entry: "ACCESS[M2]" gives rights "ACCESS" and
					// menuVar "M2".
					menuVarVal = actionEntry.substring(index + 1, actionEntry.length() - 1);
				}
				else
				{
					// no menu var given for this action entry
					constVal = actionEntry;
				}
			}
			//
			// checking no constrain, so its not allowed for this action
			// method, hence not accessed
			//
			if (constVal.length() == 0)
			{
				throw new SoftSolException("No constrains set for action method:" + actionName);
			}
			//
			// setting menuVar and constrains for this action
			//
			if ((menuVarVal == null) || (menuVarVal.length() == 0))
			{
				menuVarVal = dasMenuVar;
			}
			//
			// checking for menuVar to be set
			//
			if ((menuVarVal == null) || (menuVarVal.trim().length() == 0))
			{
				throw new SoftSolException("No menuVar set for action method:" + actionName);
			}
			// A null security VO means the user has no profile on that menu, and forwarding is
			// refused.
			SecurityVO securityVO = securityBO.getSimpleAccess(menuVarVal, userCode);
			// Now user is allowed according to his/her profile
			// so checking for allowed constrains if any
			if (securityVO == null)
			{
				return false;
			}
			else
			{
				// initializing boolean flags
				boolean access, add, modify, delete;
				// Now checking for allowed constrains for each kind of
				// allowed operation
				constVal = constVal.toUpperCase();
				access = constVal.indexOf("ACCESS") > -1;
				add = constVal.indexOf("ADD") > -1;
				modify = constVal.indexOf("MODIFY") > -1;
				delete = constVal.indexOf("DELETE") > -1;

				if (access)
				{
					if (!securityVO.canDisplay())
					{
						return false;
					}
				}
				if (add)
				{
					if (!securityVO.canAdd())
					{
						return false;
					}
				}
				if (modify)
				{
					if (!securityVO.canModify())
					{
						return false;
					}
				}
				if (delete)
				{
					if (!securityVO.canDelete())
					{
						return false;
					}
				}
				return true;
			}
		}
	}

	private boolean isKickedOffUser(HttpServletRequest request)
	{

		// finding the app. name from the requested uri
		String reqUri = request.getRequestURI();
		// The application name is the first path segment of the URI: "/usm/common/x.do" gives
		// "usm", which is also published as the "requestedApp" attribute.
		int secondIndex = reqUri.indexOf("/", 1);
		String appName = reqUri.substring(1, secondIndex);
		request.setAttribute("requestedApp", appName);

		boolean kickedOffUser = false;

		// first, we’ll check whether kicking off user himself
		if (request.getSession().getServletContext().getAttribute("kickedOffUsers") != null)
		{
			HashMap hm = (HashMap) request.getSession().getServletContext().getAttribute("kickedOffUsers");

			// look in kicked off users map to see if this user is inside
			if (hm.get(this.getUserLogin(request)) != null)
			{
				// get the previously saved session id for that user
				String oldSessionId = (String) hm.get(this.getUserLogin(request));
				if (oldSessionId.equals(request.getSession().getId()))
				{
					log.error("User " + this.getUserLogin(request) + " had kicked himself out");
					kickedOffUser = true;
				}
			}
		}
		return kickedOffUser;
	}

	/**
	 * Runs before every dispatched method. The order matters: the encoding must be set before any
	 * parameter is read, the kick-off check comes before anything else, and the augmentation flag
	 * is injected before the constraint check. A SoftSolException from allowForwarding propagates
	 * to Struts.
	 */
	@Override
	protected ActionForward dispatchMethod(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, String name) throws Exception
	{

		// The servlet API applies a character encoding only if it is set before the first
		// parameter read, so this must stay first.
		request.setCharacterEncoding("UTF-8");

		if (isKickedOffUser(request))
		{
			return mapping.findForward("userAccountLock");
		}

		int userCode = 0;
		// Reading the code only when the attribute exists avoids the stack trace getUserCode
		// prints for a missing value; anonymous requests keep 0.
		if (request.getSession().getAttribute("userCode") != null)
		{
			userCode = getUserCode(request);
		}
		// Grid button location 2 is the one getGRID_TOOLBAR_LOC maps to "contextMenu", so both
		// attributes describe the same setting in two forms.
		boolean btnInCtxtMenu = CommonParamVO.getGridButtonLocation() == 2;
		request.setAttribute("btnInCtxtMenu", String.valueOf( btnInCtxtMenu)); 
		request.setAttribute("gridToolbarLocation", getGRID_TOOLBAR_LOC());

        injectCMSAug(userCode, request);
        
        /** if forwarding not allowed then go to default error page */
		if (!allowForwarding(name, userCode))
		{
			return mapping.findForward(errorPage);
		}
		// after validating constrains for action, proceed to deleagte forward
		// to parent according to logic handed by parent, not changed here
		return super.dispatchMethod(mapping, form, request, response, name);
	}

	/**
	 * Called when user selects action in menu, has to work only in case actions
	 * chaining is enabled, and if not enabled then does nothing
	 *
	 * @param request
	 * @param parentMenuVar
	 * @param menuVar
	 * @throws SoftSolException
	 */


	public void applyActionsChaining(HttpServletRequest request, String parentMenuVar, String menuVar) throws SoftSolException
	{
		// Works only when the session attribute "actionsChaining" is "true". It builds the list of
		// next menus for menuVar and stores it through setActionsChaining, reusing the previous
		// chain in the session when the BO returns no next actions.
		HttpSession session = request.getSession();

		String acAttribute = (String) session.getAttribute("actionsChaining");

		// Order 0 is what the BO receives when no chain has been stored yet.
		Integer menuOrder = Integer.valueOf("0");

		String itemCategory = (String) session.getAttribute("itemCategory");

		if (acAttribute != null && acAttribute.equals("true"))
		{
			HashMap actionsChainingMap = (HashMap) session.getAttribute("actionsChainingMap");

			HashMap actionsChainingMapClone = null;
			if (actionsChainingMap != null)
			{
				// we must clone the old map to prevent infinit loop
				actionsChainingMapClone = (HashMap) actionsChainingMap.clone();
			}

			ArrayList oldCollection = new ArrayList(); // this collection is to
														// be used later in
														// this method
			if (actionsChainingMapClone != null)
			{
				HashMap menuVarOrders = (HashMap) actionsChainingMapClone.get("menuVarOrders");
				// A menuVar that has no order in the previous chain ends the method without
				// changing the stored chain.
				String tmpMenuOrder = (String) menuVarOrders.get(menuVar);
				if (tmpMenuOrder == null)
				{
					return;
				}
				menuOrder = Integer.valueOf(tmpMenuOrder);
				oldCollection = (ArrayList) actionsChainingMapClone.get("menuVarLst");
			}

			// The result map holds the next menus under "menuVarLst" and their orders under
			// "menuVarOrders", the same keys read from the previous chain above.
			HashMap theMap = securityBO.getNextActionsWithNoCond(menuVar, parentMenuVar, getUserCode(request), menuOrder, itemCategory);

			ArrayList collection = null;
			if (theMap != null && theMap.size() > 0)// means that the current
													// menu is modifiable and
													// has "next" menus
			{
				session.setAttribute("actionsChainingMap", theMap);
				HashMap theMapClone = (HashMap) theMap.clone();
				collection = (ArrayList) theMapClone.get("menuVarLst");
			}
			else
			{
				if (actionsChainingMapClone == null)
				{
					return;
				}
				// With no next actions the previous chain is stored again and its list is reused.
				session.setAttribute("actionsChainingMap", actionsChainingMap);
				collection = (ArrayList) actionsChainingMapClone.get("menuVarLst");
			}

			// count the menus shared with the previous chain, all but the last
			// of them are removed from the new chain

			String tmpMenu = null;
			int commonMenusNb = 0;
			for (int i = 0; i < collection.size(); i++)
			{
				tmpMenu = (String) collection.get(i);
				if (oldCollection.contains(tmpMenu))
				{
					commonMenusNb++;
				}
			}

			ArrayList collectionClone = (ArrayList) collection.clone();
			// Removes the first commonMenusNb-1 entries of the new list by value. With a previous
			// chain [A,B,C] and a new list [A,B,D,E], two menus are shared, so only A is dropped,
			// giving [B,D,E].
			for (int i = 0; i < (commonMenusNb - 1); i++)
			{
				tmpMenu = (String) collection.get(i);
				collectionClone.remove(tmpMenu);
			}

			ArrayList temp = new ArrayList();
			String menu = null;
			int foundIndex = -1;
			for (int i = 0; i < collectionClone.size(); i++)
			{
				menu = (String) collectionClone.get(i);
				// Entries look like "menuVar~…". If the current menuVar is present, the list is
				// cut to start at it: [B~x, D~y, E~z] for menuVar D gives [D~y, E~z]. Otherwise
				// the whole trimmed list is stored.
				String[] data = menu.split("~");
				if (menuVar.equals(data[0]))
				{
					foundIndex = i;
					temp.add(menu);
				}
				if (i > foundIndex && foundIndex != -1)
				{
					temp.add(menu);
				}
			}
			if (foundIndex != -1)
			{
				setActionsChaining(temp, request);
				return;
			}

			setActionsChaining(collectionClone, request);
		}
	}

	// ----------------------------------------------------------------------------------
	// method to get the parameters received from the Grid plugin
	// and generating the chart using the JFreeChart library
	/**
	 * Dynamic Chart result from Grid plugin
	 *
	 * @param ActionMapping
	 *            actionMapping
	 * @param ActionForm
	 *            form
	 * @param HttpServletRequest
	 *            request
	 * @param HttpServletResponse
	 *            response
	 * @return ActionForward
	 */
	public ActionForward generateChart(ActionMapping actionMapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		// Builds a JFreeChart from the grid's XML export, saves it as a JPEG and writes the image
		// URL to the response. The header cells of the "horizontal" column ids give series names,
		// their row cells give category labels, and the "vertical" column's cells give the
		// numbers. Any exception is logged and the response stays empty.
		log.info("BaseAction.generateChart : Export To Chart");
		try
		{
			String verticalTitle = request.getParameter("verticalTitle");
			String horizontalTitle = request.getParameter("horizontalTitle");
			String imgHeight = request.getParameter("imgHeight");
			String imgWidth = request.getParameter("imgWidth");
			boolean isHorizontal = (request.getParameter("isHorizontal") != null && "true".equals(request.getParameter("isHorizontal"))) ? true : false;

			// Missing or empty sizes default to 500 px wide by 450 px high; a missing chartType
			// defaults to 1, a 3D bar chart.
			if (imgHeight == null || "".equals(imgHeight))
			{
				imgHeight = "450";
			}
			if (imgWidth == null || "".equals(imgWidth))
			{
				imgWidth = "500";
			}

			String chartData = request.getParameter("chartData");
			if (chartData == null || "".equals(chartData))
			{
				return null;
			}

			String title = request.getParameter("title");
			String vertical = request.getParameter("vertical"); // vertical
																// column ID
			String[] horizontal = request.getParameterValues("horizontal"); // horizontal
																			// column
																			// IDs
																			// :
																			// array
			int chartType = ((request.getParameter("chartType") != null) && !"".equals(request.getParameter("chartType"))) ? Integer.parseInt(request.getParameter("chartType")) : 1;

			// Expects a root with "TableData" children whose first element holds a "thead" and a
			// "tbody"; the last header row is the one whose TD elements carry the "colId"
			// attributes.
			Xpp3Dom headDom = Xpp3DomBuilder.build(new StringReader(chartData));
			Xpp3Dom[] allData = headDom.getChildren("TableData"); // returns
																	// array of
																	// "TableData"
																	// elements
			String[] horizontalNames = new String[horizontal.length];
			Xpp3Dom[] allHeads = allData[0].getChildren("thead");
			Xpp3Dom[] headsName = null;
			int headNbLevel = allHeads[0].getChildCount();

			allHeads = allHeads[0].getChildren(); // returns the head rows (not
													// only the last one)
			allHeads = allHeads[headNbLevel - 1].getChildren("TD"); // returns
																	// the last
																	// row of
																	// heads
																	// with TD's
			for (int h = 0; h < (horizontal.length); h++)
			{

				for (int c = 0; c < allHeads.length; c++)
				{
					if (horizontal[h].equals(allHeads[c].getAttribute("colId")))
					{
						headsName = allHeads[c].getChildren("table");
						headsName = headsName[0].getChildren("tr");
						headsName = headsName[0].getChildren("td");
						// A header's display name is the second td in the first row of the table
						// nested in that header cell.
						horizontalNames[h] = headsName[1].getValue();
						break;
					}
				}
			}

			// The table's number format comes from its attributes: group separator default empty,
			// decimal separator default ",".
			String groupSepa = allData[0].getAttribute("groupSepa") == null ? "" : allData[0].getAttribute("groupSepa");
			String decimalSepa = allData[0].getAttribute("decimalSepa") == null ? "," : allData[0].getAttribute("decimalSepa");

			if (allData == null || allData.length < 1)
			{
				return null;
			}
			allData = allData[0].getChildren("tbody");
			if (allData == null || allData.length < 1)
			{
				return null;
			}
			allData = allData[0].getChildren("tr");
			if (allData == null || allData.length < 1)
			{
				return null;
			}
			int nbRows = allData.length;
			int counter = 0;

			Xpp3Dom[] trHeads = null;
			String headValue = null;
			String verticalHeadValue = null;
			DefaultCategoryDataset dataset = new DefaultCategoryDataset();
			DefaultPieDataset pieSet = new DefaultPieDataset();
			for (int pi = 0; pi < horizontal.length; pi++)
			{

				counter++;
				for (int i = 0; i < nbRows; i++)
				{

					headValue = null;
					verticalHeadValue = null;
					// Within a row, the cell whose cellColId matches the series gives the category
					// label and the one matching the vertical column gives the value. The cellData
					// attribute is preferred over the element text, and the scan stops once both
					// are found.
					trHeads = allData[i].getChildren("td");
					for (int j = 0; j < trHeads.length; j++)
					{
						if (trHeads[j] != null)
						{
							if (horizontal[pi].equals(trHeads[j].getAttribute("cellColId")))
							{
								if (trHeads[j].getAttribute("cellData") != null)
								{
									headValue = trHeads[j].getAttribute("cellData");
								}
								else
								{
									headValue = trHeads[j].getValue();
								}
							}
							if (vertical.equals(trHeads[j].getAttribute("cellColId")))
							{
								if (trHeads[j].getAttribute("cellData") != null)
								{
									verticalHeadValue = trHeads[j].getAttribute("cellData");
								}
								else
								{
									verticalHeadValue = trHeads[j].getValue();
								}
								// Turns a localized number into Java form. With group separator
								// "." and decimal separator ",", "1.234,5" becomes "1234.5" before
								// Double.parseDouble.
								verticalHeadValue = verticalHeadValue.replace(groupSepa, "");
								verticalHeadValue = verticalHeadValue.replace(decimalSepa.toCharArray()[0], '.');
							}
							if (verticalHeadValue != null && headValue != null)
							{
								break;
							}
						}
					}
					// Pie and ring charts (types 4 and 5) use one value per category, so only the
					// first series fills the pie dataset; later series go to the category dataset,
					// which those charts do not read.
					if ((chartType == 4 || chartType == 5) && counter == 1)
					{
						pieSet.setValue(headValue, Double.parseDouble(verticalHeadValue));
					}
					else
					{
						dataset.setValue(Double.parseDouble(verticalHeadValue), horizontalNames[pi], headValue);
					}

					String headValueTemp = "0";
					boolean isNumber = false;
					try
					{
						headValueTemp = headValue.replace(groupSepa, "");
						headValueTemp = headValueTemp.replace(decimalSepa.toCharArray()[0], '.');

						Double.parseDouble(headValueTemp);
						isNumber = true;
					}
					catch (NumberFormatException e)
					{
						isNumber = false;
					}
					if (!isNumber)
					{
						if ((chartType == 4 || chartType == 5) && counter == 1)
						{
							pieSet.setValue(headValue, Double.parseDouble(verticalHeadValue));
						}
						else
						{
							dataset.setValue(Double.parseDouble(verticalHeadValue), horizontalNames[pi], headValue);
						}
					}
					else
					{
						if ((chartType == 4 || chartType == 5) && counter == 1)
						{
							pieSet.setValue(headValue, Double.parseDouble(verticalHeadValue));
						}
						else
						{
							dataset.setValue(Double.parseDouble(verticalHeadValue), horizontalNames[pi], headValue);
						}
					}

				}
			}
			JFreeChart chart = null;
			PlotOrientation orientation = isHorizontal ? PlotOrientation.HORIZONTAL : PlotOrientation.VERTICAL;

			// Type mapping: 1 3D bar, 2 area, 3 line, 4 3D pie, 5 ring, 6 stacked 3D bar, 7 3D
			// line, 8 stacked area. Any other value leaves chart null, so the next call throws and
			// the catch logs it without writing a path.
			if (chartType == 1)
			{
				chart = ChartFactory.createBarChart3D(title, horizontalTitle, verticalTitle, dataset, orientation, true, false, false);
			}
			if (chartType == 2)
			{
				chart = ChartFactory.createAreaChart(title, horizontalTitle, verticalTitle, dataset, orientation, true, false, false);
			}
			if (chartType == 3)
			{
				chart = ChartFactory.createLineChart(title, horizontalTitle, verticalTitle, dataset, orientation, true, false, false);
			}
			if (chartType == 4)
			{
				PieDataset pieset = new DefaultPieDataset(pieSet);
				chart = ChartFactory.createPieChart3D(title, pieset, false, false, false);
			}
			if (chartType == 5)
			{
				PieDataset pieset = new DefaultPieDataset(pieSet);
				chart = ChartFactory.createRingChart(title, pieset, false, false, false);
			}
			if (chartType == 6)
			{
				chart = ChartFactory.createStackedBarChart3D(title, horizontalTitle, verticalTitle, dataset, orientation, true, false, false);
			}
			if (chartType == 7)
			{
				chart = ChartFactory.createLineChart3D(title, horizontalTitle, verticalTitle, dataset, orientation, true, false, false);
			}
			if (chartType == 8)
			{
				chart = ChartFactory.createStackedAreaChart(title, horizontalTitle, verticalTitle, dataset, orientation, true, false, false);
			}
			BufferedImage image = chart.createBufferedImage(Integer.parseInt(imgWidth), Integer.parseInt(imgHeight));
			JLabel lblChart = new JLabel();
			lblChart.setIcon(new ImageIcon(image));

			// save it under the web application folder

			String path = "/common/charts/grid/"; // images name
			// When the web application has a real path, the image is stored in its
			// "/common/charts/grid/" folder and that path is returned. Otherwise it goes under the
			// server repository, and the returned path is a baseImageAction URL that serves the
			// file.
			String repositoryPath = request.getSession().getServletContext().getRealPath("");
			if (repositoryPath != null && !repositoryPath.equals("") && !repositoryPath.equals("null"))
			{
				repositoryPath = repositoryPath + path; // images path

			}
			else
			{
				// no real path for the web application, the server repository
				// is used to store the charts
				request.setAttribute("useBinaryMethod", "true");
				repositoryPath = SoftSuiteProperties.getInstance().getServerRepository() + "/charts/grid/";
				path = "/common/base/baseImageAction.do?actionType=uploadIcon&amp;path=" + repositoryPath;
			}
			int nextNumb = getUserCode(request);
			// The file is named after the user code, so each user's new chart replaces the
			// previous one, e.g. "/common/charts/grid/42.jpg" for user 42. Without a user code,
			// the current time truncated to int is used.
			nextNumb = nextNumb == 0 ? (int) new Date().getTime() : nextNumb;

			path = path.concat(String.valueOf(nextNumb)).concat(".jpg");
			// Converts Windows separators coming from the repository path into forward slashes for
			// the URL.
			path = path.replaceAll("\\\\", "/");
			log.info("BaseAction.generateChart : Full Path=[" + repositoryPath + nextNumb + ".jpg]");
			File imgRepo = new File(FileUtil.escapePathTraversalNoRepo(repositoryPath));
			if (!imgRepo.exists())
			{
				imgRepo.mkdirs();
			}
			String pt = FileUtil.escapePathTraversalNoRepo(String.format("%s%s%s", repositoryPath, nextNumb, ".jpg"));

			ChartUtilities.saveChartAsJPEG(new File(pt), chart, Integer.parseInt(imgWidth), Integer.parseInt(imgHeight));
			log.info("BaseAction.generateChart : Exported Chart Path [" + repositoryPath + "]");

			request.setAttribute("chartPath", path);
			// The client receives the relative path or URL as the response body, and the same
			// value is set as the "chartPath" attribute.
			response.getOutputStream().print(path);

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			log.error(ex, "Error in function generateChart class BaseAction");
		}
		return null;
	}

	// ----------------------------------------------------------------------------------
	public void getVersionningPref(String menuVar, HttpServletRequest request) throws Exception
	{
		// Publishes "isVers" as false unless the "fieldHistVersion" menu is managed, in which case
		// the security BO decides for menuVar.
		Boolean displayVersionning = new Boolean(false);
		if (securityBO.isMenuManaged("fieldHistVersion"))
		{
			displayVersionning = securityBO.getDisplayVersionning(menuVar);
		}
		request.setAttribute("isVers", displayVersionning);

	}

	// --------------------------------------------------------------------------------------

	public ActionForward resetSession(ActionMapping actionMapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		// Returns null without touching the session, so the request ends with an empty response.
		return null;
	}
	
	public void setCommonUtilBO(CommonUtilBO commonUtilBO)
	{
		this.commonUtilBO = commonUtilBO;
	}
    
    public PrivilegeBO getPrivilegeBO()
    {
        return privilegeBO;
    }

    public void setPrivilegeBO(PrivilegeBO privilegeBO)
    {
        this.privilegeBO = privilegeBO;
    }     

	/**
	 * returns the AgGrid Toolbar Location - Context Menu, Toolbar or Top
	 * 
	 * @return
	 */
	public static String getGRID_TOOLBAR_LOC()
	{
		// Maps the numeric grid button location to the name the pages use; any value other than 1,
		// 2 or 3 keeps the "toolBar" default.
		String loc = "toolBar";
		switch (CommonParamVO.getGridButtonLocation())
		{
			case 2:
				loc = "contextMenu";
				break;
			case 1:
				loc = "toolBar";
				break;
			case 3:
				loc = "top";
				break;
		}
		return loc;
	}
	
	public ActionForward checkForExport(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
	{
		try
		{
			String repositoryPath = SoftSuiteProperties.getInstance().getServerRepository();
			StringBuffer sb = new StringBuffer();
			// The export file is named after the user code, e.g. "export_42.temp"; with no user
			// code the name becomes "export_.temp".
			sb.append(repositoryPath).append("/export_").append(getUserCode(request)==0?"":getUserCode(request)).append(".temp");
			File f = new File(FileUtil.escapePathTraversal(sb.toString()));
			String done = "true";
			String test = "";
			if(f.exists())
			{
				try (FileInputStream fi = new FileInputStream(f))
				{
					// A single byte is enough because the only test is whether the file starts
					// with ">".
					byte[] bytes = new byte[1]; // read only the first byte ; we'll check with ">" only
					fi.read(bytes);
					for(int i=0;i<bytes.length;i++)
					{
						test += (char)(bytes[i]&0xff) ;
					}
				}
			}
			// Answers with the file path when the file exists and does not start with ">", and
			// "false" otherwise. An empty file leaves the byte at 0, so it also returns the path.
			if(f.exists() && !">".equals(test))
				done = repositoryPath+"/export_"+(getUserCode(request)==0?"":getUserCode(request))+".temp";
			else
				done = "false";
			PrintWriter out = response.getWriter();
			out.print(done);
			out.flush();
		}
		catch(Exception ex)
		{
			log.error(ex, "");
		}
		
		return null;
	}

	public ActionForward loadUserChosenCSS(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			// Starts from the application-wide font settings; session values under the two font
			// keys, stored as code Strings, replace them before they are mapped to a font name and
			// a size class.
			String fontFamily = String.valueOf(CommonParamVO.getFontFamily());
			String fontSize = String.valueOf(CommonParamVO.getFontSize());

			if (request.getSession().getAttribute("5_430_21") != null)
			{
				fontFamily = (String) request.getSession().getAttribute("5_430_21");
			}
			fontFamily = getUserFontFamily(fontFamily);

			if (request.getSession().getAttribute("5_430_20") != null)
			{
				fontSize = (String) request.getSession().getAttribute("5_430_20");
			}
			fontSize = getUserFontSize(fontSize);

			String fontSize_sm = "10px";
			String fontSize_md = "12px";
			String fontSize_lg = "14px";
			// Each size class gives three pixel sizes for small, medium and large screens: A-
			// gives 9/11/13, A gives 10/12/14 and A+ gives 11/13/15.
			if ("A-".equals(fontSize))
			{
				fontSize_sm = "9px";
				fontSize_md = "11px";
				fontSize_lg = "13px";
			}
			else if ("A".equals(fontSize))
			{
				fontSize_sm = "10px";
				fontSize_md = "12px";
				fontSize_lg = "14px";
			}
			else if ("A+".equals(fontSize))
			{
				fontSize_sm = "11px";
				fontSize_md = "13px";
				fontSize_lg = "15px";
			}

			// The chosen font is forced on every element with !important, then the Font Awesome
			// and AG Grid icon classes get their own families back so their glyphs still render.
			sb.append("@media screen and (min-device-width: 863px) ").append("{\n");// large display devices
			sb.append(" *{font-family:").append(fontFamily).append("!important; font-size:").append(fontSize_lg).append(" !important;}\n");
            sb.append(" .fa{font-family:'Font Awesome 5 Free' !important; font-size:").append(fontSize_lg).append(" !important;}\n");
			sb.append(" .far{font-family:'Font Awesome 5 Free' !important; font-size:").append(fontSize_lg).append(" !important;}\n");
			sb.append(" .fab{font-family:'Font Awesome 5 Brands' !important; font-size:").append(fontSize_lg).append(" !important;}\n");
            sb.append(" .ag-icon{font-family:agGridBalham !important;}\n");
			sb.append("}\n");
			sb.append("@media screen and (min-device-width: 768px) and (max-device-width: 862px) ").append("{\n");// medium display devices
			sb.append(" *{font-family:").append(fontFamily).append("!important; font-size:").append(fontSize_md).append(" !important;}\n ");
            sb.append(" .fa{font-family:'Font Awesome 5 Free' !important; font-size:").append(fontSize_md).append(" !important;}\n");
			sb.append(" .far{font-family:'Font Awesome 5 Free' !important; font-size:").append(fontSize_md).append(" !important;}\n");
			sb.append(" .fab{font-family:'Font Awesome 5 Brands' !important; font-size:").append(fontSize_md).append(" !important;}\n");
			sb.append(" .ag-icon{font-family:agGridBalham !important;}\n");
            sb.append("}\n");
			sb.append("@media screen and (max-device-width: 767px) ").append("{\n");// small display devices
			sb.append(" *{font-family:").append(fontFamily).append("!important; font-size:").append(fontSize_sm).append("!important;}\n");
            sb.append(" .fa{font-family:'Font Awesome 5 Free' !important; font-size:").append(fontSize_sm).append("!important;}\n");
			sb.append(" .far{font-family:'Font Awesome 5 Free' !important; font-size:").append(fontSize_sm).append(" !important;}\n");
			sb.append(" .fab{font-family:'Font Awesome 5 Brands' !important; font-size:").append(fontSize_sm).append(" !important;}\n");
			sb.append(" .ag-icon{font-family:agGridBalham !important;}\n");
            sb.append("}\n");
			// Sent as a stylesheet; any failure is logged and leaves the response as written so
			// far.
			response.setContentType("text/css;charset=UTF-8");
			response.getWriter().write(sb.toString());
		}
		catch (Exception e)
		{
			log.error(e, "Error in function 'loadUserCSS' --- class 'BaseAction'");
		}
		return null;
	}

	private String getUserFontFamily(String code)
	{
		// Turns the numeric font code into a CSS family name; unknown or null codes give
		// "Calibri", the same as code 17.
		String fam = "Calibri";
		if ("1".equals(code))
			fam = "Arial";
		else if ("2".equals(code))
			fam = "Courier New";
		else if ("3".equals(code))
			fam = "Georgia";
		else if ("4".equals(code))
			fam = "Tahoma";
		else if ("5".equals(code))
			fam = "Times New Roman";
		else if ("6".equals(code))
			fam = "Verdana";
		else if ("7".equals(code))
			fam = "Impact";
		else if ("8".equals(code))
			fam = "WingDings";
		else if ("9".equals(code))
			fam = "Sans Serif";
		else if ("10".equals(code))
			fam = "Serif";
		else if ("11".equals(code))
			fam = "Fixed Width";
		else if ("12".equals(code))
			fam = "Wide";
		else if ("13".equals(code))
			fam = "Narrow";
		else if ("14".equals(code))
			fam = "Comic Sans MS";
		else if ("15".equals(code))
			fam = "Garamond";
		else if ("16".equals(code))
			fam = "Trebuchet MS";
		else if ("17".equals(code))
			fam = "Calibri";
		return fam;
	}

	private String getUserFontSize(String code)
	{
		// Code "9" gives A+, "10" gives A-, and "8" or any other value gives the default A.
		String size = "A";
		if ("8".equals(code))
			size = "A";
		else if ("9".equals(code))
			size = "A+";
		else if ("10".equals(code))
			size = "A-";
		return size;
	}

	// Hook for subclasses, does nothing here
	public void getExternalFields(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,HttpServletResponse response) throws Exception
	{
	}
	
	/**
	 * Empty here; findForward calls it with the form's external statements when external mode is
	 * enabled.
	 */
	public void executeExternalSTMT(String[] stmts) throws Exception
	{
	}
	
	/**
	 * Empty here; findForward calls it after the external statements when external mode is
	 * enabled.
	 */
	public void setScreenPref(String menuVar, BaseForm baseForm) throws Exception
	{
	}

	public ActionForward findForward(ActionMapping actionMapping, String name, String menuVar,BaseForm form)
	{
		// With external mode enabled, the form's external statements run first and the screen
		// preferences are then applied. A failure in either is logged, and the named forward is
		// still returned.
		if (SoftSuiteProperties.getInstance().isEnableSSExternal())
		{
			try
			{
				if (form.getExternalStmts() != null)
					executeExternalSTMT(form.getExternalStmts());
				setScreenPref(menuVar, form);
			}
			catch (Exception e)
			{
				log.error("DATA PARKING: error while getting screen preferences for menuvar [" + menuVar + "]");
			}
		}
		return actionMapping.findForward(name);
	}

    private void injectCMSAug(int userCode, HttpServletRequest request)
    {
        // Stores the augmentation flag for the menuVar parameter when augmentation is allowed; a
        // failure is logged so dispatching still goes on.
        if (SoftSuiteProperties.getInstance().isAllowAugmentation())
        { 
            try
            {    
                boolean isCMSAugType = getSecurityBO().isCMSAugType(request.getParameter("menuVar"), userCode);
                log.trace("R&D Augmentation : isCMSAugType [" + isCMSAugType + "]");
                this.setCMSAugType(isCMSAugType, request);                    
            }
            catch(Exception e)
            {
                log.error(e, "R&D Augmentation : dispatchMethod");
            }
        } 
    }
    
    /**
     * implementing the augmentation with the default augmentation type "1"
     * @param actionMapping
     * @param name
     * @param menuVar
     * @param form
     * @param request
     * @return
     */
    public ActionForward findForward(ActionMapping actionMapping, String name, String menuVar, BaseForm form,HttpServletRequest request)
    {
        // Uses augmentation type "1" for the full findForward.
        return findForward(actionMapping, name, menuVar, "1", form, request);
    }
    
    /**
     * implementing the augmentation, applied only when augmentation is enabled
     * @param actionMapping
     * @param name
     * @param menuVar
     * @param augType
     * @param form
     * @param request
     * @return
     */
    public ActionForward findForward(ActionMapping actionMapping, String name, String menuVar,String augType, BaseForm form,HttpServletRequest request)
    {
        // When augmentation is allowed, the "augmentationBO" bean is called by reflection with the
        // menu code, user code, augmentation type and user context. A non-null result sets the
        // "augSecurityMap" request attribute and puts the field preferences, decoded as UTF-8,
        // into the form. Any failure is logged, and the forward is returned either way.
        if (SoftSuiteProperties.getInstance().isAllowAugmentation())
        {
            try
            {
                Object bean = SpringUtil.getBean(request, "augmentationBO");
                log.trace("R&D Augmentation : findForward bean[" + bean +"]");
                if (bean == null)
                    throw new Exception("Unable to find bean augmentationBO in Spring Bean Context");
                // Reflection keeps this class from depending on the augmentation bean's type; the
                // bean must expose getAugMenuFields with these four arguments and a result with an
                // "augMenuPref.prefData" byte array.
                Object augMenuFieldsCO = ReflectionUtil.invokeMethod(bean, "getAugMenuFields",privilegeBO.getMenuCodeForMenuVar(menuVar),getUserCode(request),augType,UserContextVO.getUserContext(request));
                if(augMenuFieldsCO != null)
                {
                    /** get augmentation maps*/
                    Map<String, SecurityVO> augSecurityMap = this.securityBO.getSecurityAugmentationMap(menuVar,getUserCode(request));
                    /** get fields pref. */
                    byte[] prefData = (byte[]) ReflectionUtil.getProperty(augMenuFieldsCO, "augMenuPref.prefData");
                    log.trace("R&D Augmentation : prefData[" + new String(prefData,"UTF-8") +"]");
                    request.setAttribute("augSecurityMap", augSecurityMap);
                    form.setFieldsXML(new String(prefData,"UTF-8"));
                }
                else
                {
                    log.trace("R&D Augmentation : No  screen Fields preferences for menuvar [" + menuVar + "]");
                }
            }
            catch (Exception e)
            {
                log.error(e, "R&D Augmentation : error while getting screen Fields preferences for menuvar [" + menuVar + "]");
            }
        }
        return actionMapping.findForward(name);
    }
	
	// doubles the single quotes of a value put inside an SQL string literal
	private static String escapeSqlLiteral(String value)
	{
		// Doubles each single quote so the value stays one SQL string literal: "O'Brien" becomes
		// "O''Brien". Null stays null.
		return value == null ? null : value.replace("'", "''");
	}
	
	// the forms of the request's parts that are put in the query as they are
	private static final String SQL_NAME = "[A-Za-z_][\\w.]*", SQL_DIRECTION = "(?i)asc|desc", SQL_OPERATOR = "<=|>=|<>|<|>|=",
			SQL_NUMBER = "[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?",
			SQL_LIST = "\\s*('[^']*+(''[^']*+)*+'|" + SQL_NUMBER + ")(\\s*,\\s*('[^']*+(''[^']*+)*+'|" + SQL_NUMBER + "))*\\s*";
	
	// a column name, sort direction, operator, number or list of the request put in the query as it is must have its form
	private static String sqlPart(String value, String form)
	{
		// String.matches requires the whole value to fit the form. Null passes through unchanged,
		// and anything else that does not fit throws IllegalArgumentException.
		if (value != null && !value.matches(form))
		{
			throw new IllegalArgumentException("Not a query part of the form " + form + ": " + value);
		}
		return value;
	}
	
	/**
	 * Builds the grouping, pivot, sort and filter parts of the query from an
	 * AG Grid server side request
	 * @param jsonParames
	 * @param theSC
	 * @return the filled search criteria
	 */
	public <T extends GridParamsSCImpl> T prepareAGGridParams(String jsonParames, T theSC)
	{
		// Builds the SQL pieces for one AG Grid server-side block: group columns and group filter,
		// window aggregates, pivot listagg, sort and where clauses, and paging. Column names,
		// directions, operators, numbers and lists are checked with sqlPart, and quoted values are
		// escaped, before being stored on theSC.
		String secondaryColumns = "";
		List<String> rowGroups = new ArrayList<String>();
		List<String> currentRowGroup = new ArrayList<String>();
		boolean isGrouping = false;
		
		Gson gson = new Gson();
		ServerSideGetRowsRequest theRequestVO = gson.fromJson(jsonParames, ServerSideGetRowsRequest.class);

		theRequestVO.getRowGroupCols().forEach(colVO -> {
			rowGroups.add(sqlPart(colVO.getField(), SQL_NAME));
		});
		
		List<String> groupKeys = theRequestVO.getGroupKeys();
		List<ColumnVO> aggregations =  theRequestVO.getValueCols();
		List<ColumnVO> pivotColumns = theRequestVO.getPivotCols();
		List<SortModel> sortModel = theRequestVO.getSortModel();
		boolean isPivotMode = theRequestVO.isPivotMode();

		// detect if leaf level
		if (rowGroups != null && groupKeys != null){
			// Grouping means the block is not at leaf level, with more group columns than opened
			// group keys. For groups [country, year] and keys ["France (12)"], the client wants
			// the year rows inside France.
			isGrouping = rowGroups.size() > groupKeys.size();
		}
		
		// in pivot mode the grid is not grouping all the values using cube
		if(isPivotMode && isGrouping){
			theSC.setIsGroupingPivotMode("true");
		}
	
		/* prepare group columns list */
		String rowGroupsCols = "";
		
		// build select grouping stmt
		String groupFilter = "";
		boolean firstCol = true, firstKey = true;
		String finalRowGroupsCol = ""; 
		// Runs once per opened key plus once for the current level. In the example, rowGroupsCols
		// becomes "country,year" and finalRowGroupsCol "year", while the single key gives the
		// filter "country = 'France'".
		for (int i = 0; i <= groupKeys.size(); i++){
			if (isGrouping){
				if (firstCol)
					firstCol = false;
				else
					rowGroupsCols += ",";
				rowGroupsCols += rowGroups.get(i);
				finalRowGroupsCol = rowGroups.get(i);
				currentRowGroup.add(rowGroups.get(i));
				
				// Drops the placeholder entries ", '' col " and ", 0 col " of a grouped column
				// from the select list, e.g. "a, '' country , 0 amount " loses ", '' country ".
				if (theSC.getAllCols() != null){
					theSC.setAllCols(theSC.getAllCols().replace(", '' " + rowGroups.get(i) + " ", ""));
					theSC.setAllCols(theSC.getAllCols().replace(", 0 " + rowGroups.get(i) + " ", ""));
				}
			}

			if (i > 0){
				if (firstKey)
					firstKey = false;
				else
					groupFilter += " AND ";
				
				String val = "";
				val = groupKeys.get(i - 1);
				// Group keys come back with the " (n)" count that the group column expression
				// appends, so "France (12)" is cut to "France". An empty key is matched with IS
				// NULL.
				if (val.indexOf(" (") != -1)
					val = val.substring(0, val.indexOf(" ("));
				
				if ("".equals(val))
					groupFilter += rowGroups.get(i - 1) + " is null ";
				else
					groupFilter += rowGroups.get(i - 1) + " = '" + escapeSqlLiteral(val) + "'";
			}
		}
		
		
		String pivotFunction = "";
		String pivotAgg = "";
		String valueCols = "";
		String valueCol = "";
		String valueColsHeader = "";
		String pivotCols = "";
		String propertyValue = "";
		String groupFunction = "";
		String rowGroupsCols_group = rowGroupsCols;
		String groupColumnAlias = rowGroupsCols;
		
		if(isGrouping){
			// Each group row gets a window count named cnt_group, which the display expression
			// appends, giving "year|| ' (' || cnt_group || ')'". The alias form ends with the last
			// group column's name. Leaf blocks select an empty cnt_group.
			groupFunction += " count (1) over (partition by " + rowGroupsCols + ") cnt_group";
			rowGroupsCols_group += "|| ' (' || cnt_group || ')'";
			groupColumnAlias += "|| ' (' || cnt_group || ')'" + finalRowGroupsCol;
		}
		else {
			groupFunction += " '' cnt_group";
		}
			
		firstCol = true;
		if(isPivotMode)
		{
			// For pivot columns [region, quarter] this gives pivotCols "region,quarter" and
			// propertyValue "region||'~'||quarter", the text later used to label each pivot cell.
			for (ColumnVO pivotColsVO : pivotColumns){
				if (firstCol){
					firstCol = false;
				} else {
					pivotCols += ",";
					propertyValue += "||'~'||";
				}
				pivotCols += sqlPart(pivotColsVO.getField(), SQL_NAME);					
				propertyValue += pivotColsVO.getField();		
			}
		}
		
		firstCol = true;
		for (ColumnVO valueColsVO : aggregations){
			if (firstCol){
				firstCol = false;
			} else {
				pivotFunction += ",";
				valueCols += ",";
				valueColsHeader += ",";
			}
			
			// Both the column and its aggregate function must look like names, since both go into
			// the query unquoted.
			valueCol = sqlPart(valueColsVO.getField(), SQL_NAME);
			sqlPart(valueColsVO.getAggFunc(), SQL_NAME);
			
			if (theSC.getAllCols() != null){
				theSC.setAllCols(theSC.getAllCols().replace(", '' " + valueCol + " ", ""));
				theSC.setAllCols(theSC.getAllCols().replace(", 0 " + valueCol + " ", ""));
			}
			
				
			valueCols += valueCol;
			if ("".equals(pivotCols)){
				valueColsHeader += valueCol;
			}else{
				// With pivot columns the header carries the function, e.g. "sum (amount)", so
				// pivot result keys show which aggregate they hold.
				valueColsHeader += valueColsVO.getAggFunc() + " (" + valueCol + ")";
			}
			
			String distinct = "";
			String orderby = " ";
			
			// COUNT is made DISTINCT in any case of the function name.
			if("COUNT".equals(valueColsVO.getAggFunc().toUpperCase())){
				distinct = "DISTINCT ";
			}
			
			// The partition follows the active dimensions. For sum of amount grouped by country
			// without pivot, this gives "nvl(sum (amount) over (partition by country  ),0)
			// amount"; missing results become 0 through nvl.
			if((isGrouping && !"".equals(rowGroupsCols)) && (isPivotMode && !"".equals(pivotCols))){
				pivotFunction += "nvl(" + valueColsVO.getAggFunc() + " (" + distinct + valueCol + ") over (partition by " + rowGroupsCols + "," + pivotCols + orderby + "),0) " + valueCol;
			}
			else if(isGrouping && !"".equals(rowGroupsCols)){
				pivotFunction += "nvl(" + valueColsVO.getAggFunc() + " (" + distinct + valueCol + ") over (partition by " + rowGroupsCols + orderby + " ),0) " + valueCol;
			}
			else if(isPivotMode && !"".equals(pivotCols)){
				pivotFunction += "nvl(" + valueColsVO.getAggFunc() + " (" + distinct + valueCol + ") over (partition by " + pivotCols + orderby + " ),0) " + valueCol;
			}
			else {
				pivotFunction += "nvl(" + valueColsVO.getAggFunc() + " (" + distinct + valueCol + "),0) " + valueCol;
			}
		}
		
		valueCol = "";
		firstCol = true;
		// Builds one listagg per value column, joined with "||','||", as shown in the comments
		// below. The resulting "label:value" pairs are what prepareAGGridResults splits into
		// secondary columns.
		String[] valCols = valueCols.split(",");
		String[] valColsHeader = valueColsHeader.split(",");
		for (int i = 0; i < valCols.length; i++){
			
			if (i == 0){
				firstCol = false;
			} else {
				pivotAgg += "||','||";
			}					
			
			
			if(!propertyValue.equals("")){
				// listagg('(empty)'||'~'||'sum (list_price)'||':' || x_0, ',');
				pivotAgg += "listagg(nvl(" + propertyValue + "||'','Empty')||'~'||'" + valColsHeader[i] + "'||':' || " + valCols[i] + " , ',') within GROUP(ORDER BY 1)" ;
			}
			else{
				// listagg('sum (list_price)'||':' || x_0, ',');
				pivotAgg += "listagg('" + valColsHeader[i] + "'||':' || " + valCols[i] + " , ',') within GROUP(ORDER BY 1)" ;
			}
		}
		firstCol = true;
		
		theSC.setIsPivotMode(String.valueOf(isPivotMode));
		theSC.setPivotFunction(pivotFunction);
		theSC.setPivotAgg(pivotAgg);
		theSC.setPivotCols(pivotCols);
		theSC.setGroupFunction(groupFunction);
		theSC.setGroupColumn(rowGroupsCols_group);
		theSC.setGroupColumnAlias(groupColumnAlias);
		theSC.setGroupColumnList(rowGroupsCols);
		theSC.setIsGrouping(String.valueOf(isGrouping));
		theSC.setGroupFilter(groupFilter);
		
		// prepare sort order		
		String sortCol = "";
		// "-1" marks an empty clause. Sorting on year desc gives "-1, year desc", which becomes "
		// order by  year desc" once "-1," is removed; without sort entries, theSC's sort order is
		// left untouched.
		String order = "-1";
		for(SortModel sortVO : sortModel)
		{
			sortCol = sortVO.getColId();
			
			// while grouping, only the current group columns are sorted
			if (isGrouping)
			{
				// While grouping, only columns of the current group levels are sorted; those names
				// were already checked as group columns, so only the direction is checked here.
				if(currentRowGroup.contains(sortCol))
					order += ", " + sortCol + " " + sqlPart(sortVO.getSort(), SQL_DIRECTION);
			}
			else
				order += ", " + sqlPart(sortCol, SQL_NAME) + " " + sqlPart(sortVO.getSort(), SQL_DIRECTION);
			
		}
		
		if (!"-1".equals(order))
		{
			order = " order by " + order.replace("-1,", "");
			theSC.setSortOrder(order);
		}
		
		
		// Filter
		String operator = "";
		// Uses the same "-1" marker as the sort: clauses are appended as " AND …", and "-1 AND" is
		// removed at the end. With no filters the where query is not set.
		String whereQuery = "-1";
		boolean defaultOperator = false;
		
		for (String name : theRequestVO.getFilterModel().keySet()){
			log.trace("key: " + name);
			// Filter keys go into the query unquoted, so each must look like a column name.
			sqlPart(name, SQL_NAME);
			
			ColumnFilter filters = theRequestVO.getFilterModel().get(name);
			
			String filter = "";
			operator = filters.getType();
			
			if (filters.getFilterType().equals("number")){
				filter = filters.getFilter();
			}
			else if (filters.getFilterType().equals("set")) {
				filter = filters.getFilter();
			} 
			else if (filters.getFilterType().equals("date")) {
				filter = filters.getDateFrom();
				if(filter != null && !"".equals(filter)){
					// Client dates in "yyyy-MM-dd hh:mm:ss" form are cut to the date and rewritten
					// as DD/MM/YYYY to match the to_date masks below.
					String[] tmpFilter = filter.split(" ");
					tmpFilter = tmpFilter[0].split("-");
					filter = tmpFilter[2]+"/"+tmpFilter[1]+"/"+tmpFilter[0];
				}
			}
			else {
				filter = filters.getFilter();
			}
			
			// Replace
			operator = operator.replaceAll("lessThanOrEqual", "<=");
			operator = operator.replaceAll("greaterThanOrEqual", ">=");
			operator = operator.replaceAll("greaterThan", ">");
			operator = operator.replaceAll("lessThan", "<");
			operator = operator.replaceAll("equals", "=");
			operator = operator.replaceAll("notEqual", "<>");
			
			// Filtering should behave as the operation selected by the user
			switch (operator) {
            case "contains":
            	// Text matches ignore case by upper-casing both sides and escaping the value
            	// inside the LIKE pattern.
            	whereQuery += " AND UPPER(" + name + ") LIKE UPPER('%" + escapeSqlLiteral(filter) + "%')";
                break;

            case "notContains":
            	whereQuery += " AND UPPER(" + name + ") NOT LIKE UPPER('%" + escapeSqlLiteral(filter) + "%')";
                break;
                
            case "startsWith":
            	whereQuery += " AND UPPER(" + name + ") LIKE UPPER('" + escapeSqlLiteral(filter) + "%')";                    
                break;
                
            case "endsWith":
            	whereQuery += " AND UPPER(" + name + ") LIKE UPPER('%" + escapeSqlLiteral(filter) + "')";
                break;
                
            case "inRange":
            	// if in date range
            	if (filters.getFilterType().equals("date")){
            		String filterTo = filters.getDateTo();
					
            		// A date range without an end date adds no clause; number ranges need both
            		// bounds to be valid numbers.
            		if(filterTo != null && !"".equals(filterTo)){
						String[] tmpFilter = filterTo.split(" ");
						tmpFilter = tmpFilter[0].split("-");
						filterTo = tmpFilter[2]+"/"+tmpFilter[1]+"/"+tmpFilter[0];
						whereQuery += " AND to_date(" + name + ", 'DD/MM/YYYY') between " + "to_date('" + escapeSqlLiteral(filter) + "', 'DD/MM/YYYY') AND to_date('" + escapeSqlLiteral(filterTo) + "', 'DD/MM/YYYY')";
            		}
            	}
            	// in number range
            	else{
            		whereQuery += " AND " + name +" between "+ sqlPart(filter, SQL_NUMBER) + " AND "+sqlPart(filters.getFilterTo(), SQL_NUMBER);
            	}
                break;
                
            default:
            	// Operators without their own clause are built by filter type below, after being
            	// replaced by comparison symbols.
            	defaultOperator = true;
			}
			
			// default process
			if(defaultOperator){
				switch (filters.getFilterType()) {
	            case "text":
	            	// Text comparisons ignore case; number values must match the number form; a
	            	// set filter must be a list of quoted strings or numbers placed inside IN (…).
	            	whereQuery += " AND UPPER(" + name + ") " + sqlPart(operator, SQL_OPERATOR) + " UPPER('" + escapeSqlLiteral(filter) + "')";
	                break;

	            case "number":
	            	whereQuery += " AND " + name + " " + sqlPart(operator, SQL_OPERATOR) + " " + sqlPart(filter, SQL_NUMBER);
	                break;
	                
	            case "set":
	            	whereQuery += " AND " + name + " in (" + sqlPart(filter, SQL_LIST) + ")";                    
	                break;
	                
	            default:
	            	whereQuery += " AND " + name + " " + sqlPart(operator, SQL_OPERATOR) + " '" + escapeSqlLiteral(filter) + "'";
	                break;
				}
				// Reset so the next filter key starts from its own operator.
				defaultOperator = false;
			}
			
			
		}
		if(!"-1".equals(whereQuery)){
			whereQuery = whereQuery.replace("-1 AND", "");
			theSC.setWhereQuery(whereQuery);
		}
		
		// Page size is endRow minus startRow and the page number is endRow divided by that size:
		// rows 100 to 200 give page 2 of size 100. A zero-size block sets page 1.
		theSC.setFlipPage(theRequestVO.getEndRow() - theRequestVO.getStartRow() == 0 ? 1 : theRequestVO.getEndRow() / (theRequestVO.getEndRow() - theRequestVO.getStartRow()));
		theSC.setNbRec(theRequestVO.getEndRow() - theRequestVO.getStartRow());

		return theSC;
	}
	
	
	/**
	 * Serializes rows into the AG Grid response {"data": [...], "lastRowNb": n,
	 * "secondaryColumns": [...]}. In pivot mode each row's propertyValue pairs are spread into
	 * fields and their names are collected as secondary columns.
	 */
	@SuppressWarnings({"rawtypes" })
	public String prepareAGGridResults(Collection gridRecords, String isPivotMode, int nbRecords) throws Exception
	{
		String jsonRec = "";
		String secCols = "";
		ArrayList secColsArr = new ArrayList(); 
		String secondaryColumns = "";
		if("true".equals(isPivotMode) && !gridRecords.isEmpty()){
			JSONArray jArray = new JSONArray();
			Iterator it = gridRecords.iterator();
			while (it.hasNext()) {
				JSONObject jo; 
				Object obj = it.next();
				
				// HashMap records are converted as maps, other records as beans
				if ("java.util.HashMap".equals(obj.getClass().getName()))
					jo = new JSONObject((HashMap)obj);
				else
					jo = new JSONObject(obj);
				
				
				// look into the JSON object to get the propertyValue fields and its values		
				String propertyValue;
				// The field may arrive in either case depending on the row type, so both spellings
				// are tried.
				if(jo.has("propertyValue"))
					propertyValue = "propertyValue";
				else
					propertyValue = "PROPERTYVALUE";
					
				// A propertyValue of "France~sum (amount):10,Spain~sum (amount):5" adds fields
				// named "France~sum (amount)" and "Spain~sum (amount)", with values parsed by
				// NumberUtil.parseDouble.
				String[] propValue = ((String) jo.get(propertyValue)).split(",");
	
				// add new columns from propertyValue to set it into the main JSON
				for (int i = 0; i < propValue.length; i++) {
					String[] nameValue = propValue[i].split(":");
					
					if(nameValue[1] != null){
						jo.put(nameValue[0], NumberUtil.parseDouble(nameValue[1]));
						
						// List the secondary columns
						if (!secColsArr.contains(nameValue[0])) {
							if (!"".equals(secCols))
								secCols += ",";
							secCols += nameValue[0];
							secColsArr.add(nameValue[0]);
						}
					}
				}
				// remove propertyValue from JSON Object
				jo.remove(propertyValue);
				jArray.put(jo);
			}
			jsonRec = jArray.toString();
		}
		else{
			jsonRec = new JSONArray(gridRecords).toString();
		}
		// Quotes each collected name for the JSON array: "a,b" becomes "\"a\",\"b\"".
		secondaryColumns +=	secCols.isEmpty() ? "" : "\"" + secCols.replaceAll(",", "\",\"") + "\"";
		
		// add the records, the total records and the secondary columns
		String finalData = "{\"data\": [" + jsonRec + "], " +
				"\"lastRowNb\":" + nbRecords + ", " +
				"\"secondaryColumns\": [" + secondaryColumns + "]" +
				"}";

		return finalData;

	}
	public <T extends GridParamsSCImpl> String prepareDataTableResults(Collection gridRecords, int nbRecords, T theSC)
	{
		// Builds the DataTables reply: the request's draw counter is echoed, and the same count is
		// reported as total and filtered records.
		Gson gson = new Gson();
	    
		// add draw counter, total and filtered records and the data
		String finalResultJson = "{\"draw\": " + theSC.getDraw() + "," + 
								"\"recordsTotal\": " + nbRecords + "," + 
								"\"recordsFiltered\": " + nbRecords + "," +
								"\"data\":" + gson.toJson(gridRecords) + "}";
		
		return finalResultJson;		
	}
	
	/**
	 * Fills theSC from a DataTables request: a global search over searchable columns, the sort
	 * order, paging and the draw counter.
	 */
	public <T extends GridParamsSCImpl> T prepareDataTableParams(String jsonParams, T theSC){
		
		Gson gson = new Gson();
		DataTablesInput theRequestVO = gson.fromJson(jsonParams,DataTablesInput.class);
		
		// prepare search where query
		String searchValue = theRequestVO.getSearch().getValue();
		StringBuffer whereQueryBuffer= new StringBuffer();
		String whereQuery = "";
		
		StringBuffer sortOrderBuffer= new StringBuffer();
		String sortOrder =" ";
		
		// Each searchable column adds " or upper(col) like upper('%v%')". Cutting the first three
		// characters drops the leading " or", so "ab" over name and city gives " upper(name) like
		// upper('%ab%') or upper(city) like upper('%ab%')".
		if(!"".equals(searchValue)) {
			theRequestVO.getColumns().forEach(vo -> { 
				if(vo.getSearchable())
					whereQueryBuffer.append(" or upper(" + sqlPart(vo.getData(), SQL_NAME) + ") like" + " upper('%" + escapeSqlLiteral(searchValue) +"%')");
				});
			whereQuery = whereQueryBuffer.toString().substring(3); 
		}
		
		// prepare sort order
		if (theRequestVO.getOrder() != null && !theRequestVO.getOrder().isEmpty())
		{
			theRequestVO.getOrder().forEach(vo -> {
				// Order entries refer to columns by index. Each adds " , name dir", and removing
				// the first three characters gives " order by name asc , city desc".
				String data = theRequestVO.getColumns().get(vo.getColumn()).getData(); 
				sortOrderBuffer.append(" , " + sqlPart(data, SQL_NAME) + " " + sqlPart(vo.getDir(), SQL_DIRECTION)) ;
			});
			sortOrder = " order by " + sortOrderBuffer.toString().substring(3); 
				
		}
		
		// Pages are 1-based: start 20 with length 10 gives page 3. A length of 0 sets page 1.
		theSC.setFlipPage(theRequestVO.getLength() == 0 ? 1 : theRequestVO.getStart() / theRequestVO.getLength() + 1);
		theSC.setNbRec(theRequestVO.getLength());
		theSC.setWhereQuery(whereQuery);
		theSC.setSortOrder(sortOrder);
		theSC.setDraw(theRequestVO.getDraw());
		
		return theSC;
	}
	
	/**
	 * 
	 * Action called to print number format XML
	 * 
	 * @param action
	 * @param form
	 * @param request
	 * @param response
	 * @return actionforward - null
	 * @throws Exception
	 */
	public ActionForward getNbFormatXml(ActionMapping action, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{	
		try 
		{
			String theXML = "";
			// Builds <numberFormat><TAG>value</TAG>…</numberFormat> from the session's format map,
			// where each tag is the format name without spaces in upper case ("Decimal Sep"
			// becomes DECIMALSEP) and a null value becomes empty. With no map in the session an
			// empty string is printed.
			Map<String,CommonFormatCO> numberFormats =(Map<String,CommonFormatCO>) request.getSession().getAttribute("userNbFormats");
			if(numberFormats != null)
			{
				String tag = "";
				String value = ""; 
				CommonFormatCO formatCO = null;
	
				theXML += "<numberFormat>";
				for(Map.Entry<String,CommonFormatCO> entry : numberFormats.entrySet()) 
				{
				    formatCO = entry.getValue();
				    tag = formatCO.getFormatName().replaceAll(" ", "").toUpperCase();
				    value = formatCO.getFormatValue();
				    
				    theXML += "<"+ tag + ">" + StringUtil.nullToEmpty(value) + "</"+tag+ ">";
				}
				theXML += "</numberFormat>";
			}
			CBCHelper.printXMLToResponse(response, theXML);
		} 
		catch (Exception e)
		{
			log.error(e, "BaseAction: Couldn't Get Number Format Xml");
		}
		return null;
	}
}
