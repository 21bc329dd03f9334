/*
 * Supplies parameters and base URLs to a compressor applet that runs outside a browser. The
 * constructor turns command-line arguments into a parameter table that getParameter looks up.
 */
package applets;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class Shout3DCompressorAppletStub implements AppletStub
{

	public Shout3DCompressorAppletStub(String[] params, Shout3DCompressorApplet applet)
	{
		_applet = applet;

		_properties = new Hashtable();

		for(int i = 0; i < params.length; ++i)
		{
			StringTokenizer st = new StringTokenizer(params[i]);
			String param = null;
			String paramValue = null;
			try
			{
				// An argument such as bits=8 splits into "bits" and "=8", and dropping the first
				// character leaves "8"; an argument with no text after "=" throws here and falls
				// to the flag handling below.
				param = st.nextToken("=");
				paramValue = st.nextToken("\"").substring(1);
			} catch(NoSuchElementException e)
			{
				// -pb and -tb consume the next argument as their value, and a leftover last
				// argument becomes the file name.
				if(params[i].equals("-pb") && (i + 1) < params.length)
				{
					param = "bits";
					paramValue = params[++i];
				} else if(params[i].equals("-tb") && (i + 1) < params.length)
				{
					param = "tex_bits";
					paramValue = params[++i];
				} else if(params[i].equals("-singlebitstream"))
				{
					param = "singlebitstream";
					paramValue = "true";
				} else if((i + 1) == params.length)
				{
					param = "file";
					paramValue = params[i];
				} else
				{
					param = null;
					paramValue = null;
				}
			}

			// Arguments that match no form are skipped.
			if(param != null)
				_properties.put(param, paramValue);
		}
	}

	public void appletResize(int width, int height)
	{
		_applet.resize(width, height);
	}

	public AppletContext getAppletContext()
	{
		return null;
	}

	public URL getCodeBase()
	{
		URL url = null;

		// Relative to the browse directory or the working directory, ended with "/" so that names
		// resolve inside it.
		// If the URL cannot be built, null is returned.
		if(_applet.browsingDirectories)
		{
			try {
				url = new URL("file:" + _applet.browseDir.getCanonicalPath() + "/");
			} catch(Exception e) {}
		} else
		{
			try {
				url = new URL("file:" + System.getProperty("user.dir") + "/");
			} catch(Exception e) {}
		}

		return url;
	}

	public URL getDocumentBase()
	{
		// The document base is the same directory as the code base.
		return getCodeBase();
	}

	public String getParameter(String name)
	{
		// Returns null for names that were not given.
		return (String)_properties.get(name);
	}

	public boolean isActive()
	{
		return true;
	}

	private Hashtable _properties;
	private Shout3DCompressorApplet _applet;
}
