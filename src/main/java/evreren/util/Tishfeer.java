/*
 * Builds one pair of maps from a fixed character table: one turns each character into a
 * two-character code, the other turns codes back. shaffir encodes a string one character at a
 * time; ridda decodes it two characters at a time. The single instance is created in a static
 * initializer and shared through getInstance. An ampersand is written as a doubled ampersand,
 * empty input encodes to a fixed marker, and failures are logged and give null.
 */
package evreren.util;

import java.util.HashMap;
import java.util.Vector;

import evreren.util.logging.Log;

public class Tishfeer 
{
    private static Tishfeer instance;
    
	protected static Log log = Log.getInstance();

    public static Tishfeer getInstance() throws Exception
	{
		return instance;
	}

    /**
     * decodeMap is filled in the same loop as encodeMap, entry by entry, as its reverse.
     */
    private HashMap encodeMap = new HashMap();
    private HashMap decodeMap = new HashMap();

    static
	{
        instance = new Tishfeer();
    }

    private Tishfeer()
	{
		try
		{
			Vector vec = InitVec();
			int length = vec.size();
			String charToBeEnc;
			String charEnc;
			int mirror;
			int partner = 0;
			// each character is encoded as its mirrored character followed by the one two positions ahead (wrapping around)
			for (int i = 0; i < length; i++)
			{
				// With i = 0 the code is the last element followed by element 2, and i = length-2
				// gives element 1 followed by element 0.
				mirror = length - 1 - i;
				if (i == length - 2 || i == length - 1)
				{
					if (i == length - 2)
					{
						partner = 0;
					}
					else if (i == length - 1)
					{
						partner = 1;
					}
				}
				else
				{
					partner = i + 2;
				}

				charToBeEnc = vec.elementAt(i).toString();
				charEnc = vec.elementAt(mirror).toString() + vec.elementAt(partner).toString();
				encodeMap.put(charToBeEnc, charEnc);
				decodeMap.put(charEnc, charToBeEnc);
			}
		}
		catch (Exception e)
		{
			// A failure is only logged, so the instance still exists with partly filled maps.
			log.error(e,"[Error]  in class [Tishfeer] exception caught while CONSTRUCTING Tishfeer");
		}

    }

    public String shaffir(String data)
	{
        String crypTedData;
	    String strElmt = null;
		try
		{
			crypTedData = new String("");
			// Null data throws inside the try and returns null; empty data skips the loop and
			// falls through to the marker below.
			if (data.length() != 0)
			{
			    for (int x = 0; x < data.length(); x++)
				{
			        char charElmt = data.charAt(x);
			        strElmt = String.valueOf(charElmt);

					// No table entry is an ampersand, so no code pair contains one and the doubled
					// form decodes without ambiguity.
					if (strElmt.equals("&"))
					{
						crypTedData += "&&";
					}
					else
					{
						// A character outside the table has no entry, so the call on the missing
						// value throws and the method returns null.
						crypTedData += (encodeMap.get(strElmt)).toString();
					}

			    }
			    return crypTedData;
			}
		}
		catch (Exception e)
		{
			log.error(e,"[Error]  in class [Tishfeer]  exception caught while calling [encString(" + data + ")(" + strElmt + ")]");
			return null;
		}
        // marker standing for an empty input
        crypTedData = "!-_-^><^:'/~";
        return crypTedData;
    }

    public String ridda(String encData)
	{
		try
		{
			String decData = new String("");
			// The marker is checked first so that it is never split into pairs.
			if (encData.equals("!-_-^><^:'/~"))
			{
				return decData;
			}

			// Every encoded character takes exactly two characters, so stepping by two keeps pairs
			// aligned; an odd length makes substring throw and gives null.
			for (int y = 0; y < encData.length(); y = y + 2)
			{

				if ((encData.substring(y, y + 2)).equals("&&"))
				{
					decData = decData + "&";
				}
				else
				{
					decData = decData + decodeMap.get(encData.substring(y, y + 2));
				}
			}
			return decData;
		}
		catch (Exception e)
		{
			log.error(e,"[Error]  in class [Tishfeer] exception caught while calling [decString(" + encData + ")]");
			return null;
		}
    }

    /**
     * Each position decides which characters make up the codes, so reordering or inserting entries
     * changes every code produced before.
     */
    private Vector InitVec()
	{
		try
		{
			Vector vec = new Vector();

			vec.add("A");
			vec.add("d");
			vec.add("z");
			vec.add("a");
			vec.add("W");
			vec.add("p");
			vec.add("O");
			vec.add("q");
			vec.add("N");
			vec.add("J");
			vec.add("M");
			vec.add("L");
			vec.add("K");
			vec.add("I");
			vec.add("G");
			vec.add("S");
			vec.add("R");
			vec.add("Q");
			vec.add("P");
			vec.add("V");
			vec.add("U");
			vec.add("F");
			vec.add("T");
			vec.add("E");
			vec.add("Z");
			vec.add("Y");
			vec.add("X");
			vec.add("D");
			vec.add("b");
			vec.add("c");
			vec.add("B");
			vec.add("0");
			vec.add("8");
			vec.add("2");
			vec.add("5");
			vec.add("4");
			vec.add("3");
			vec.add("6");
			vec.add("7");
			vec.add("C");
			vec.add("1");
			vec.add("9");
			vec.add("]");
			vec.add("P");
			vec.add("H");
			vec.add("y");
			vec.add("s");
			vec.add("t");
			vec.add("?");
			vec.add("u");
			vec.add("v");
			vec.add("w");
			vec.add("x");
			vec.add("r");
			vec.add("D");
			vec.add("_");
			vec.add(" ");
			vec.add("-");
			vec.add("=");
			vec.add(",");
			vec.add("(");
			vec.add("+");
			vec.add(")");
			vec.add(".");
			vec.add("/");
			vec.add("'");
			vec.add("e");
			vec.add("n");
			vec.add("g");
			vec.add("h");
			vec.add("l");
			vec.add("j");
			vec.add("k");
			vec.add("i");
			vec.add("m");
			vec.add("f");
			vec.add("o");
			vec.add("~");
			vec.add("!");
			vec.add(">");
			vec.add("[");
			vec.add("<");
			vec.add("^");
			vec.add("|");
			vec.add("%");
			vec.add("$");
			vec.add("°");
			vec.add("#");
			vec.add("é");
			vec.add("ô");
			vec.add("à");
			vec.add("è");
			vec.add(":");
			vec.add("\\");
			vec.add("\"");
			vec.add("\n");
			
			return vec;
		}
		catch (Exception e)
		{
			log.error(e,"[Error]  in class [Tishfeer] exception caught while calling [InitVec()]");
			return null;
		}
    }

	/**
	 * Encodes a sample, decodes it back without using the result, then prints the os.version
	 * system property; exceptions are ignored.
	 */
	public static void main(String [] args) {
		try {
			String encoded = Tishfeer.getInstance().shaffir("LIN_CODE");
			Tishfeer.getInstance().ridda(encoded);

			String osV = System.getProperty("os.version");
			System.out.println("osV["+osV+"]");
		}catch (Exception _e) {

		}
	}
}
