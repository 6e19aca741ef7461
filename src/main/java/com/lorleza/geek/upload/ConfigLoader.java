package com.lorleza.geek.upload;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class ConfigLoader
{

	private static volatile ConfigLoader instance = null;

	public JSONObject remoteConfig = null;

	public JSONObject localConfig = null;

	public static ConfigLoader getInstance()
	{
		if (null == instance)
		{
			synchronized (ConfigLoader.class)
			{
				if (null == instance)
				{
					instance = new ConfigLoader();
				}
			}
		}
		return instance;
	}

	/**
	 * Reads a whole asset as JSON. Returns null if no context is set yet, or if the asset cannot
	 * be opened, read or parsed.
	 */
	public static JSONObject loadAssetJson(String aAssetName)
	{
		JSONObject assetObject = null;
		InputStream assetStream = null;
		Context context = InitManager.getInstance().context;
		if (null != context)
		{
			try
			{
				assetStream = context.getAssets().open(aAssetName);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len;
				while ((len = assetStream.read(buffer)) != -1)
				{
					baos.write(buffer, 0, len);
				}
				baos.close();
				assetStream.close();

				byte[] data = baos.toByteArray();
				// Decodes using the platform default charset.
				String json = new String(data);
				assetObject = new JSONObject(json);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Closes again in case reading or parsing threw before the close above. Closing an
				// already closed stream has no effect.
				if (null != assetStream)
				{
					try
					{
						assetStream.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		return assetObject;
	}
}
