/*
 * Stand-in for the sign-in service of the user management module (no authentication): signs in
 * the user whose login is the request parameter "login", else, on a session nobody signed in on,
 * the filter's init-param defaultLogin, from the table stubs.usm_user of stubs/resources/stubs.sql.
 * It fills the session attributes that the framework reads: userCode, userLang, systemLang,
 * RemoteUser, dictTNS, userNbFormats (tables stubs.usm_number_format and its conditions
 * stubs.usm_number_format_condition), refSuppUser, rcsUser and the
 * user's parameters (table stubs.usm_user_param, e.g. the fonts 5_430_21 and 5_430_20), and writes
 * the session's row of usmdba.usm_user_log. When a login signs in on a new session while it still
 * holds another one, the older session is kicked off: the servlet-context attribute kickedOffUsers
 * (login to old session id) names it. A login that switches users starts a new session.
 */
package stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import com.evreren.common.vo.CommonFormatCO;
import com.evreren.common.vo.CommonFormatVO;
import com.evreren.tns.bo.util.DictionaryMgrBO;

public class SignInFilter implements Filter {

	private String defaultLogin;
	private ServletContext context;
	/** The session each login signed in on last. */
	private final Map<String, String> sessions = new HashMap<String, String>();

	public void init(FilterConfig config) throws ServletException {
		defaultLogin = config.getInitParameter("defaultLogin");
		context = config.getServletContext();
		context.setAttribute("kickedOffUsers", new HashMap<String, String>());
	}

	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		HttpSession session = request.getSession();
		String login = request.getParameter("login");
		Object signedIn = session.getAttribute("RemoteUser");
		if (login == null || login.equals(signedIn)) {
			if (signedIn != null || defaultLogin == null) {
				chain.doFilter(req, resp);
				return;
			}
			login = defaultLogin;
		} else if (signedIn != null) {
			session.invalidate();
			session = request.getSession();
		}
		if (!signIn(login, session)) {
			((HttpServletResponse) resp).sendError(HttpServletResponse.SC_FORBIDDEN, "Unknown user " + login);
			return;
		}
		chain.doFilter(req, resp);
	}

	/**
	 * @return false when there is no user of that login
	 */
	private boolean signIn(String login, HttpSession session) {
		String systemLang = StubDatabase.queryString("select param_value from stubs.usm_common_param where param_name = 'systemLang'");
		for (String[] user : StubDatabase.queryRows("select u.user_code, u.lang_id, l.lang, u.ref_supp_user, u.rcs_user"
				+ " from stubs.usm_user u left join stubs.tns_language l on l.lang_id = u.lang_id where u.login = ?", login)) {
			int userCode = Integer.parseInt(user[0]);
			session.setAttribute("userCode", user[0]);
			session.setAttribute("userLang", user[1]);
			session.setAttribute("systemLang", systemLang == null ? user[1] : systemLang);
			session.setAttribute("RemoteUser", login);
			session.setAttribute("dictTNS", new DictionaryMgrBO(user[2]));
			session.setAttribute("refSuppUser", String.valueOf("1".equals(user[3])));
			session.setAttribute("rcsUser", String.valueOf("1".equals(user[4])));
			Map<String, CommonFormatCO> formats = new HashMap<String, CommonFormatCO>();
			for (String[] row : StubDatabase.queryRows("select format_type, format_name, format_value, default_color"
					+ " from stubs.usm_number_format where user_code = ?", userCode)) {
				CommonFormatCO format = new CommonFormatCO();
				format.setFormatName(row[1]);
				format.setFormatValue(row[2]);
				format.setDefaultColor(row[3]);
				List<CommonFormatVO> conditions = new ArrayList<CommonFormatVO>();
				for (String[] cond : StubDatabase.queryRows("select condition_name, condition, cond_value, condition_color"
						+ " from stubs.usm_number_format_condition where user_code = ? and format_type = ? order by cond_order", userCode, row[0])) {
					CommonFormatVO condition = new CommonFormatVO();
					condition.setConditionName(cond[0]);
					condition.setCondition(cond[1]);
					condition.setValue(cond[2]);
					condition.setConditionColor(cond[3]);
					conditions.add(condition);
				}
				format.setListCondition(conditions);
				formats.put(row[0], format);
			}
			session.setAttribute("userNbFormats", formats);
			for (String[] row : StubDatabase.queryRows("select param_id, param_value from stubs.usm_user_param where user_code = ?", userCode)) {
				session.setAttribute(row[0], row[1]);
			}
			StubDatabase.update("insert into usmdba.usm_user_log (log_id, user_name, server_session_id)"
					+ " select coalesce(max(log_id), 0) + 1, ?, ? from usmdba.usm_user_log", login, session.getId());
			Map<String, String> kickedOff = (Map<String, String>) context.getAttribute("kickedOffUsers");
			synchronized (sessions) {
				String older = sessions.put(login, session.getId());
				if (older != null && !older.equals(session.getId())) {
					kickedOff.put(login, older);
				}
			}
			return true;
		}
		return false;
	}

	public void destroy() {
	}
}
