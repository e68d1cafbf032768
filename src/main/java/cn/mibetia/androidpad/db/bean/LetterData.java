package cn.mibetia.androidpad.db.bean;

/**
 * 最后一条私信（lastletter）；调用方没有读取其中的字段
 */
public class LetterData {

}
