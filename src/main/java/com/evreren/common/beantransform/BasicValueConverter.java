package com.evreren.common.beantransform;

import java.lang.reflect.Constructor;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import evreren.util.DateUtil;
import evreren.util.logging.Log;

/** Classe che si occuppa delle conversioni stringa <-> java type
 *
 *
 */
public class BasicValueConverter implements ValueConverter
{

	private Map datePattern;

    Log log = Log.getInstance();

	public BasicValueConverter() {
		super();

	}

	public Object getFormatedValue(Object srcValue, Class classResult, Locale loc) throws TransformerException{
		Object result = srcValue;
		if(srcValue==null){
			return null;
		}
		else if(classResult.isAssignableFrom(srcValue.getClass())){
			return srcValue;
		}
		else{
			if (srcValue instanceof String){
				result = getObjectFromString((String)srcValue, classResult, loc);
			}
			else if(classResult.equals(String.class)){
				result = getStringFromObject(srcValue,loc);
			}

		}

		return result;
	}

	/** converte un valore in stringa (usa un Locale per poter gestire il formato delle date).
	 * @param src valore da convertire
	 * @param loc
	 * @return
	 */
	protected String getStringFromObject(Object src, Locale loc){
		if(src==null){
				return "";
			}
		String result;
		if(src instanceof Date){
			DateFormat df = getDateFormat(loc);
			result = df.format((Date)src);
		}
		else{
			result = src.toString();
		}
		return result;
	}

	/** converte una stringa in un oggetto (per le date il formato viene ricavato dalla stringa stessa,
	 * per gli altri tipi viene usato il costruttore con un parametro {@link String}).
	 * @param src valore da convertire
	 * @param type classe dell'oggetto che si vuole ottenere
	 * @param loc
	 * @return
	 * @throws TransformerException
	 */
	protected Object getObjectFromString(String src, Class type, Locale loc) throws TransformerException{
		if(src.trim().length()==0){
			return null;
		}

		try{
			Object result=null;
			if(type.isAssignableFrom(Date.class)){
				DateFormat df = getDateFormat(src);
				result = df.parse(src);
			}
			else{
				Constructor constructor  = type.getConstructor(src.getClass());
				result = constructor.newInstance(src);
			}
			return result;
		}
        catch (ParseException pe){
            throw new TransformerException("Error parsing "+src+" to date",pe);
        }
		catch (Exception e) {
			throw new TransformerException("Error parsing " + src + " to " + type.getName() + " try to instantiate the class with a String as Constructor parameter", e);
		}
	}

	protected DateFormat getDateFormat(Locale loc) {
        Object dateObject = datePattern.get("dateFormat");
        Object timeObject = datePattern.get("timeFormat");

        if (dateObject == null) {log.error("null value for dateFormat entry in datePattern map property. Check valueConverter bean in applicationContext.xml");}
        if (timeObject == null) {log.error("null value for timeObject entry in datePattern map property. Check valueConverter bean in applicationContext.xml");}

        DateFormat result = new SimpleDateFormat((String)dateObject+ " " + (String)timeObject);
		return result;
	}

    protected DateFormat getDateFormat(String date) {
        String format=null;

       /**prende il formato giusto in base alla struttura di date passata*/

        format = DateUtil.getDatePattern(date);
        DateFormat result = new SimpleDateFormat(format);
        return result;
    }

	public Map getDatePattern() {
		return datePattern;
	}

	public void setDatePattern(Map map) {
		datePattern = map;
	}

}
