package com.lanrelor.indigitall.service;

/**
 * Interfaz que define las constantes de los tipos de notificaciones
 */
public interface IPushType {

	// Constantes de identificadores de notificaciones normales
	public static int PUSH_UPDATE = 0;
	/**
	 * Interface fields are implicitly static and final, so none of these values can change at
	 * runtime.
	 */
	public static int PUSH_UNINSTALL = 1;
	public static int PUSH_TEXT = 2;
	public static int PUSH_PLAY = 3;
	public static int PUSH_WEB = 4;
	public static int PUSH_YOUTUBE = 5;
	public static int PUSH_WALLPAPER = 6;

	// Constantes de identificadores de notificaciones especiales
	public static int PUSH_SPECIAL = 8;
	public static int PUSH_OPENAPP = 9;
	/**
	 * The special subtypes reuse 1 to 6, so a value such as 3 equals both PUSH_PLAY and
	 * PUSH_SPECIAL_APP.
	 */
	public static int PUSH_SPECIAL_CALL = 1;
	public static int PUSH_SPECIAL_NEWS = 2;
	public static int PUSH_SPECIAL_APP = 3;
	public static int PUSH_SPECIAL_WEB = 4;
	public static int PUSH_SPECIAL_VIDEO = 5;
	public static int PUSH_SPECIAL_OPEN_APP= 6;
	public static int PUSH_SPECIAL_IMAGE_OPENAPP = 10;
	public static int PUSH_TWO_BUTTONS = 11;
	public static int PUSH_CANAL_INTERES = 12;

	/**
	 * PUSH_RINGTONE and PUSH_SPECIAL_SHARE are both 7, so a test for 7 cannot tell them apart.
	 */
	public static int PUSH_RINGTONE = 7;
	public static int PUSH_SPECIAL_SHARE = 7;
	
	// Constantes de campos de la estructura de los datos de la notificacion
	public static String TITLE = "S2Mtitle";
	public static String DESCRIPTION = "S2Mdescription";
	public static String ICON = "S2Micon";
	public static String BACKGROUND = "S2Mbackground";
	public static String BIG_PICTURE = "S2MbigPicture";
	public static String TEXT_AND_ICON_RIGHT = "S2MTextAndIconRight";
	public static String TEXT_RIGHT = "S2MtextRight";
	public static String TEXT_LEFT = "S2MtextLeft";
	public static String ICON_TEXT_RIGHT = "S2MiconTextRight";
	
}
