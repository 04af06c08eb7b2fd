package com.mellerix.scannersdk.Dto;

/**
 * One reply from the reader: its payload as text and as raw bytes, and its status code.
 */
public class ResponceDto {
    public String responce = null;
    public int errorCode = 0;
    public byte[] responseBinary = null;
}
