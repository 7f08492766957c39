package com.galriria.rmi.bean;

public class GetWeiBoShareResp {
	public int iCode;
	public String iURL;
	public String iContent;
	public String iImgURL;
}
