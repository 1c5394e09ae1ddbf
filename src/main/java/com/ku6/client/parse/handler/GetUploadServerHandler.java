package com.ku6.client.parse.handler;

import com.ku6.client.entity.GetUploadServerEntity;

import org.xmlpull.v1.XmlPullParserException;

public class GetUploadServerHandler  {
	private  GetUploadServerEntity entity;
	public Object getEntity(String dataStr) throws XmlPullParserException,
			Exception {
		entity = new GetUploadServerEntity();
		String[] fields = dataStr.split(";");
		if (fields.length>=1)
		{
			entity.setVid(fields[0]);
		}
		if (fields.length>=2)
		{
			entity.setSid(fields[1]);
		}
		if (fields.length>=3)
		{
			entity.setIP("http://"+fields[2]);
		}
		return entity;

	}


}
