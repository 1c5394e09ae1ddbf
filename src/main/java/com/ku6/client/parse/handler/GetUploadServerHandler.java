package com.ku6.client.parse.handler;

import com.ku6.client.entity.GetUploadServerEntity;

import org.xmlpull.v1.XmlPullParserException;

public class GetUploadServerHandler  {
	private  GetUploadServerEntity entity;
	public Object getEntity(String dataStr) throws XmlPullParserException,
			Exception {
		entity = new GetUploadServerEntity();
		String[] str = dataStr.split(";");
		if (str.length>=1)
		{
			entity.setVid(str[0]);
		}
		if (str.length>=2)
		{
			entity.setSid(str[1]);
		}
		if (str.length>=3)
		{
			entity.setIP("http://"+str[2]);
		}
		return entity;

	}


}
