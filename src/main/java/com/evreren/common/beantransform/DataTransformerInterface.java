package com.evreren.common.beantransform;

import java.util.ArrayList;
import java.util.Locale;

public interface DataTransformerInterface {

	/** copia i campi delle due classi.
	 * Per definire quali campi copiare utilizza le opportune liste associate alle proprietà della classe.
	 *
	 * @param logic oggetto sul quale mettere i campi (destinazione)
	 * @param out oggetto dal quale prendere i campi (sorgente)
	 * @return struttura dati che contiene i nomi delle proprietà che sono state effettivamente copiate
	 */
	public ArrayList copyObject(Object logic, Object out, Locale loc);
}
