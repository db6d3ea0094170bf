/*
 * Static helpers that read a stream or a servlet request body fully into memory and return it as
 * bytes, a string or a new in-memory stream. They also find one name=value pair in an
 * ampersand-separated string and gzip or un-gzip a stream. Each reader loops until its source is
 * used up. Most of the methods catch any exception, report it and return null instead of throwing.
 */
package evreren.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;

import evreren.util.logging.Log;

public class StreamUtil
{
	protected static Log log = Log.getInstance();

	public static String getInputStreamAsString(InputStream isIn, String encoding)
	{
		log.debug("StreamUtil.getInputStreamAsString encoding="+encoding);
		BufferedInputStream is = null;
		String outString = null;
		try
		{
			is = new BufferedInputStream(isIn);
			// available() only estimates how many bytes can be read without blocking, so it only
			// sizes the chunk buffer, and a zero falls back to 8196; the loop still reads until
			// read returns no bytes.
			int cLength = isIn.available();
			int len = 0;
			int readUntilNow = 0;
			if (cLength == 0) cLength = 8196;
			byte[] inBytes = new byte[cLength];
			ByteArrayOutputStream bOut = new ByteArrayOutputStream(cLength);	

			while ( (len = is.read(inBytes)) > 0 )
			{
				bOut.write(inBytes, 0, len);
				readUntilNow += len;
			}
			is.close();
			// A null encoding decodes with the platform default charset; an unknown charset name
			// throws, and the catch turns that into a null result.
			if (encoding == null)
			{
				outString = bOut.toString();	
			}
			else
			{
				outString = bOut.toString(encoding);
			}
			
			log.debug("StreamUtil.getInputStreamAsString string length="+outString.length());
			
		}
		catch (Exception e)
		{
			log.error(e,"[getInputStreamAsString] error in getInputStreamAsString");
		}
		return outString;
	}

	public static byte[] getPostStreamAsRawBytes(ServletRequest request)
	{
		BufferedInputStream is = null;
		ByteArrayOutputStream bOut = null;
		try
		{
			is = new BufferedInputStream(request.getInputStream());
			// getContentLength gives -1 when the length is unknown, and that, like zero, falls
			// back to an 8196-byte chunk.
			int cLength = request.getContentLength();

			int len = 0;
			int readUntilNow = 0;
							if (cLength <= 0) cLength = 8196;
			byte[] inBytes = new byte[cLength];
			bOut = new ByteArrayOutputStream(cLength);
			while ( (len = is.read(inBytes)) > 0 )
			{
				bOut.write(inBytes, 0, len);
				readUntilNow += len;
			}
			is.close();
		}
		catch (Exception e)
		{	
			log.error(e,"[getInputStreamAsString] error in getInputStreamAsString");
		}
		// bOut is filled in place, so once it exists, bytes read before a failure are still
		// returned.
		return bOut.toByteArray();
	}

	public static String getPostStreamAsUTFString(ServletRequest sRequest)
	{
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader rdr = null;
		StringBuffer thePost = null;
		try
		{
			is = sRequest.getInputStream();
			int nbRead = 0;
			// available() only sizes the char buffer, 4096 when it reports nothing; the body is
			// decoded as UTF-8 through a buffered reader.
			int available = is.available();
			if (available <= 0 ) available = 4096;
			thePost = new StringBuffer(available);

			char[] ch2read = new char[available];
			isr = new InputStreamReader(is, "UTF8");
			rdr = new BufferedReader(isr);
			while ( (nbRead = rdr.read(ch2read)) != -1)
			{
				thePost.append(ch2read, 0, nbRead);
			}
		}
		catch (Exception ex)
		{
			log.error(ex, "Error in calling method");
			return null;
		}
		finally
		{

			// The reader, the inner reader and the stream are closed in that order; a close
			// failure is printed and swallowed, so it never changes the value returned.
			try
			{
				if (rdr != null)
					rdr.close();
				if (isr != null)
					isr.close();
				if (is != null)
					is.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
		return thePost.toString();
	}
	
	/**
	 * Unlike the other helpers this is an instance method, so callers need a StreamUtil object; it
	 * copies the whole body and returns a ByteArrayInputStream over it, or null when reading
	 * fails.
	 */
	public InputStream getPostStreamAsInputStream(ServletRequest sRequest)
	{
		InputStream postStream = null;
		BufferedInputStream is = null;
		try
		{
			is = new BufferedInputStream(sRequest.getInputStream());
			int cLength = sRequest.getContentLength();

			int len = 0;
			int readUntilNow = 0;

			if (cLength <= 0) cLength = 8196;
			byte[] inBytes = new byte[cLength];
			ByteArrayOutputStream bOut = new ByteArrayOutputStream(cLength);
			while ((len = is.read(inBytes)) > 0)
			{
				bOut.write(inBytes, 0, len);
				readUntilNow += len;
			}
			is.close();
			postStream = new ByteArrayInputStream(bOut.toByteArray()); 
		} catch (Exception e)
		{
			log.error(e,"[ParsePost] error in getPostStreamAsInputStream");
		} 
		return postStream; 
	}

	/**
	 * The whole resource is copied into memory, so the returned stream still works after the
	 * source is closed; any failure is printed and gives null.
	 */
	public static InputStream getResourceStream(ServletContext application, String resPath)
	{
		InputStream ressourceStream = null;
		BufferedInputStream is = null;
		try
		{
			is = new BufferedInputStream(application.getResourceAsStream(resPath));
			ressourceStream = new ByteArrayInputStream(getInputStreamAsBytes(is));
			is.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ressourceStream; 
	}
	
	/**
	 * For post "a=1&b=2" and param "b", "&a=1&b=2".indexOf("&b=") is 4, and 4 + 2 gives valPos 6
	 * in post, the position just after "b=", so the value is "2". A missing name gives null, and a
	 * null post throws and also gives null.
	 */
	public static String getParameter(String post, String param)
	{
		try
		{
			String value = null;
			param = param+"=";
			// the name counts only at the start or after an "&", so "b" is not found in "ab=1"
			if (("&" + post).indexOf ("&" + param) != -1)
			{
				if(!post.equals(""))
				{
					int valPos = ("&" + post).indexOf ("&" + param) + param.length();
					// With no later ampersand the value runs to the end of the string; it is
					// returned as found, without URL decoding.
					if (post.indexOf("&", valPos) > 0)
					{
						value = post.substring (valPos, post.indexOf("&",valPos));
					}
					else
					{
						value = post.substring (valPos);
					}
				}
				else
				{
					log.error("[ParsePost] getParameter: Query String not sent");
				}
			}
			return value;
		} 
		catch(Exception ex)
		{
			log.error("[ParsePost] getParameter :"+ex.getMessage());
			return null;
		}
	}
	
	/**
	 * Reads 4096-byte chunks until end of stream and leaves the given stream open, so closing it
	 * is up to the caller.
	 */
	public static byte[] getInputStreamAsBytes(InputStream is)
	{
		ByteArrayOutputStream bos = null;
		byte[] rtBytes = null;
		try
		{
			InputStream rIs = new BufferedInputStream(is);
			bos = new ByteArrayOutputStream(8196);
			int read = 0;
			byte[] b = new byte[4096];
			while((read=rIs.read(b)) !=-1)
			{
				bos.write(b,0,read);
			}
			rtBytes = bos.toByteArray();
		}
		catch(Exception ex)
		{
			log.error(ex, "");
		}
		return rtBytes;
	}
	
	public static byte[] compressStream(InputStream is)
	{
		byte[] compressedBytes = null;
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream(4096);
			GZIPOutputStream gOut = new GZIPOutputStream(bos);
			if(! (is instanceof BufferedInputStream))
			{
				is = new BufferedInputStream(is);
			}
			byte[] bIn = new byte[4096];
			int read = 0;
			while((read=is.read(bIn))!= -1)
			{
				gOut.write(bIn,0,read);
			}
			
			// Closing the gzip stream writes its trailer into bos; reading bos before this would
			// give incomplete gzip data. The input stream is left open.
			gOut.close();
			compressedBytes = bos.toByteArray();
		}
		catch(Exception ex)
		{
			log.error(ex, "");
		}
		return compressedBytes;
	}
	
	public static byte[] decompressStream(InputStream compressedStream)
	{
		byte[] rtBytes = null;
		try
		{
			// The constructor already reads the gzip header, so input that is not gzip fails here
			// and the method returns null.
			GZIPInputStream gIn = new GZIPInputStream(compressedStream);
			rtBytes = getInputStreamAsBytes(gIn);
		}
		catch(Exception ex)
		{
			log.error(ex, "");
		}
		return rtBytes;
	}
}
