package com.evreren.common.beantransform;

import com.evreren.common.web.grid.DefaultGridForm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import evreren.util.logging.Log;

public abstract class AbstractDataTransformer implements DataTransformerInterface {
	protected static final Log log = Log.getInstance();

	private PropertyUtilsInterface propertyUtils;

	private ValueConverter valueConverter;
	
	/**
	 * map con le coppie (nome della property sorgente, nome della property destinazione).
	 * utilizzato per il copia dei valori singoli.
	 * 
	 * @return
	 */
	public abstract Map getTransformPropertys(Object src, Object dest );

	/**
	 * imposta la mappa che indica le coppie di campi da copoiare (da usare prioritariamente a quella ottenuta dalla 
	 * chiamata a {@link #getTransformPropertys(Object, Object)}     
	 * @param map
	 */
	public abstract void setTransformPropertys(Map map);

	/**
	 * map con le coppie (nome della property sorgente, PropertyCollectionDefinition) 
	 * utilizzato per il copia dei valori delle colezioni/array
	 * 
	 * @return
	 */
	public abstract Map getTransformPropertysCollection(Object src, Object Dest);


	/**
	 * imposta la mappa che indica le coppie di campi da copoiare (da usare prioritariamente a quella ottenuta dalla 
	 * chiamata a {@link #getTransformPropertysCollection(Object, Object)}
	 * @param map
	 */
	public abstract void setTransformPropertysCollection(Map map);

	/* (non-Javadoc)
	 * @see com.evreren.common.beantransform.DataTransformerInterface#copyObject(java.lang.Object, java.lang.Object, java.util.Locale)
	 */
	public ArrayList copyObject(Object dest, Object src, Locale loc ) {
		if(src instanceof DefaultGridForm){
			String so = ((DefaultGridForm) src).getSortOrder();
			if (so != null){
				so = so.trim();
				// order by, then columns, the last one with its direction
				if (so.matches("order by\\s+([\\w.]+(\\s+(asc|desc))?\\s*,\\s*)*[\\w.]+\\s+(asc|desc)")){
				} else { ((DefaultGridForm) src).setSortOrder(null);}
			}
			String wq = ((DefaultGridForm) src).getWhereQuery();
			if(wq != null){
				wq = wq.trim();
				wq = wq.toUpperCase();
				if((wq.startsWith("( ( ") && wq.endsWith(" ) )")) && !stringContainsFromList(wq)){
				} else {((DefaultGridForm) src).setWhereQuery(null);}
			}
			String sqlCond = ((DefaultGridForm) src).getSqlCond();
			if (sqlCond != null){
				sqlCond = sqlCond.trim();
				sqlCond = sqlCond.toUpperCase();
				if((sqlCond.startsWith("AND ( ( ") && sqlCond.endsWith(" ) )")) && !stringContainsFromList(sqlCond)){
				}else {((DefaultGridForm) src).setSqlCond(" AND 1=1");}
			}
		}
		checkDependeces();
		ArrayList validProp = copyPropertys(dest, src, loc);
		copyCollectionPropertys(src,dest, loc);
		return validProp;
	}
	private Boolean stringContainsFromList(String str) {
		String[] BLACKLIST = {
				"DELETE", "INSERT", "UPDATE", "DROP", "EXECUTE", "TRUNCATE", "DECLARE", "BEGIN", "END", "EXEC", "SLEEP", "GRANT", "+", ";", "--", "/*"
		};
		str = str.toUpperCase();
		final String str1 = str; // Necessario per evitare l'errore "local variables referenced from a lambda expression must be final or effectively final"
		// nor a subquery or a union
		return Arrays.stream(BLACKLIST).anyMatch(word -> str1.contains(word)) || str1.matches("(?s).*\\b(SELECT|UNION)\\b.*");
	}
	private void checkDependeces() {
		if (valueConverter==null){
			throw new IllegalStateException("valueConverter has null.");
		}
		if (propertyUtils==null){
			throw new IllegalStateException("propertyUtils has null.");
		}
		
	}

	/** copia i campi delle due classi.
	 *
	 * @param dest destinazione
	 * @param src sorgente
	 * @return struttura dati che contiene i nomi delle proprietà che sono state effettivamente copiate
	 *
	 * @see #getTransformPropertys(Object, Object)
	 */
	protected ArrayList copyPropertys(Object dest, Object src, Locale loc) {
		Map propertys = getTransformPropertys(src,dest);
		if(propertys==null){
			return null;
		}
		ArrayList validProrp = new ArrayList();
		Iterator iter = propertys.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry element = (Map.Entry) iter.next();
			String propertySrc = (String)element.getKey();
			String propertyDest = (String)element.getValue();
			try{
				if(propertyUtils.isReadable(src, propertySrc) ){
					if(!propertySrc.equals("class")){
						if(propertyUtils.isWriteable(dest, propertyDest)){
							Object srcValue = propertyUtils.getProperty(src, propertySrc);
							if(srcValue!=null){
								Class classValue = propertyUtils.getPropertyType(src, propertySrc);
								{
									if(classValue.getName().equals("java.sql.Timestamp")){
										SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
										srcValue= sdf.format(srcValue);
									}
								}
							}
							{
								setFormatedProperty(dest, propertyDest, srcValue, loc);
								if(srcValue!=null){validProrp.add(propertySrc);}
							}
						}	
					}
				}
			}
			catch(Exception e){
				log.debug("Error copyPropertys prop:"+propertyDest+" dest: "+dest.getClass().getName() + " error: "+e);
			}
		}
		return validProrp;
	}

	/** copia i campi di tipo collezione delle due classi.
	 * @param src sorgente
	 * @param dest destinazione
	 * @see #getTransformPropertysCollection(Object, Object)
	 */
	protected void copyCollectionPropertys(Object src, Object dest, Locale loc) {
		Map propertys = getTransformPropertysCollection(src,dest);
		if(propertys==null){
			return;
		}
		int index = 0;
		Iterator iter = propertys.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry element = (Map.Entry) iter.next();
			String propertySrc = (String)element.getKey();
			PropertyCollectionDefinition propertyDest = (PropertyCollectionDefinition)element.getValue();
			try{
				Collection colAux = (Collection)propertyUtils.getProperty(dest, propertyDest.getCollectionName());
				if(colAux==null){
					colAux = createCollection();
				}
				Collection srcValues = getDataCollection(src, propertySrc);
				index = 0;
				for(Iterator it = srcValues.iterator(); it.hasNext();  ) {
					Object value = it.next();
					if(propertyDest.getPropertyName()!=null && propertyDest.getPropertyName().length()>0){
						fillCollectionField(propertyDest, value, colAux, index++, loc);
					}
					else {
						colAux.add(createObjectInstance(propertyDest, (String)value));
					}
					
				}
				propertyUtils.setProperty(dest, propertyDest.getCollectionName(), colAux);
			}
			catch(Exception e){
				log.debug("Error copyCollectionPropertys prop: "+propertyDest + " error :"+e);
			}
		}
	}

	/** Carica l'oggetto della lista/array con il valore passato nel <code>value</code>.
	 * Se non esiste l'oggetto nella lista/array allora viene creato (usando il costruttore senza parametri
	 * della classe).
	 *
	 * @param pcd definizione che descrive la classe da utilizzare
	 * @param value valore da caricare nella proprietà dell'oggetto
	 * @param col insieme/array degli oggetti di tipo specificato nel <code>pcd</code>
	 * @param index indice dell'elemento degli array/lista da caricare
	 * @throws TransformerException in caso di errore
	 */
	protected void fillCollectionField(PropertyCollectionDefinition pcd, Object value, Collection col, int index, Locale loc) throws TransformerException{
		while(col.size()<=index){
			col.add(createObjectInstance(pcd));
		}
		int count=0;
		Object selected = null;
		for(Iterator iter = col.iterator(); iter.hasNext();  ) {
			selected = iter.next();
			if(count==index){
				break;
			}
			count++;
		}
		try{
			if(pcd.getPropertyName()!=null && pcd.getPropertyName().length()!=0){
				setFormatedProperty(selected, pcd.getPropertyName(), value, loc);
			}
		}
		catch (Exception e) {
			throw new TransformerException("Unable copy property : "+pcd.getPropertyName()+" in object :"+selected + " value :"+value,e);
		}
	}

	private void setFormatedProperty(Object out, String propertyName, Object value, Locale loc) throws TransformerException {
		Class classValue = propertyUtils.getPropertyType(out, propertyName);
		Object formatedValue = valueConverter.getFormatedValue(value, classValue, loc);
		if((!classValue.getName().equals("boolean") && !classValue.getName().equals("java.lang.Boolean")) || formatedValue!=null){
			propertyUtils.setProperty(out, propertyName, formatedValue);
		}
		else{
			propertyUtils.setProperty(out, propertyName, false);
		}
	}

	private Object createObjectInstance(PropertyCollectionDefinition pcd) throws TransformerException{
		try {
			return pcd.getType().newInstance();
		} catch (Exception e) {
			throw new TransformerException("Unable instanciate class: "+pcd.getType(),e);
		}
	}

	private Object createObjectInstance(PropertyCollectionDefinition pcd, String value) throws TransformerException{
		try {
			Class[] argsClass = {String.class };
			Object[] argsValues= {value };
			return pcd.getType().getConstructor(argsClass).newInstance(argsValues);
		} catch (Exception e) {
			throw new TransformerException("Unable instanciate class: "+pcd.getType(),e);
		}
	}
	/** restituisce l'oggetto utilizzato per le collezioni (una lista).
	 * @return
	 */
	protected Collection createCollection() {
		 return new ArrayList();
	}
	/** restituisce il valore della proprietà dell'oggetto sorgente come collezione
	 * (una collezione vuota se il valore è null, una lista se il valore è un array).
	 *
	 * @param src
	 * @param property
	 * @return
	 * @throws TransformerException
	 */
	protected Collection getDataCollection(Object src, String property) throws TransformerException {
		Collection result;
		Object srcValue = null;
		try{
			srcValue = propertyUtils.getProperty(src, property);
		}
		catch(Exception e){
			StringBuffer msg = new StringBuffer();
			msg.append("Error in getDataCollection from obj:");
			msg.append(src);
			msg.append(" property:").append(property);
			msg.append(" exception:").append(e);
			throw new TransformerException(msg.toString(),e);
		}
		if(srcValue==null){
			result = new ArrayList();
		}
		else {
			if(srcValue instanceof Collection){
				result = (Collection)srcValue;
			}
			else if(srcValue instanceof Object[]){
				result =  Arrays.asList((Object[])srcValue);
			}
			else{
				StringBuffer msg = new StringBuffer();
				msg.append("Error in getDataCollection from obj:");
				msg.append(src);
				msg.append(" property:").append(property);
				msg.append(" propertyValue:").append(srcValue);
				msg.append(" Unable create a collection");
				throw new TransformerException(msg.toString());
			}
		}
		return result;
	}

	public PropertyUtilsInterface getPropertyUtils() {
		return propertyUtils;
	}

	public ValueConverter getValueConverter() {
		return valueConverter;
	}

	public void setPropertyUtils(PropertyUtilsInterface propertyUtils) {
		this.propertyUtils = propertyUtils;
	}

	public void setValueConverter(ValueConverter converter) {
		valueConverter = converter;
	}
}
