/*
 * One queued statistic event, kept in Stat's store file by Java serialization and written as one
 * JSON object in each post. Each item gets a random UUID id when built; toJSON always writes e, t,
 * id and a, and adds p1, p2 and o only when set.
 */
package com.lorrazo.xpstat;

import com.lorrazo.log.Logger;

import java.io.OutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * 统计项<br>
 * 发送数据字段： {"e":"event", "t":"", "id":"", "a":"", "p1":"", "p2":"", "o":"对象"}
 */
public class StatItem implements Serializable {

	public final static String 	EVENT_APP_START = "app_start";
	public final static String 	EVENT_APP_END 	= "app_end";
	public final static String 	EVENT_MODULE 	= "module";
	public final static String 	EVENT_CUSTOM_PRIFIX 	= "c:";
	public final static String 	EVENT_LOGIN		= "login";
	public final static String 	EVENT_LOGOUT 	= "logout";
	public final static String 	EVENT_VISIT		= "visit";
	
	/**
	 * Stored items are read back with this version; changing it makes ObjectInputStream reject the
	 * existing file.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 随机唯一性id
	 */
	public String	id;

	/**
	 * 事件
	 */
	public String	event;
	
	/**
	 * 事件开始时间
	 */
	public Date		beginDate;
	
	/**
	 * 事件持续时间（秒）
	 */
	public int		duration;
	
	/**
	 * 自定义字段1
	 */
	public String	param1;
	
	/**
	 * 自定义字段2
	 */
	public String	param2;

	/**
	 * 自定义对象
	 */
	public String	content;

	public StatItem() {
		UUID uuid = UUID.randomUUID();
		this.id = uuid.toString();
	}
	
	protected void toJSON(OutputStream os) {
		// English day and month names with the zone offset, so the text does not depend on the
		// device locale.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
		
		// a carries the duration in seconds as a quoted string.
		String temp = String.format("{ \"e\":\"%s\", \"t\":\"%s\", \"id\":\"%s\", \"a\":\"%s\" ",
			event,
			sdf.format(this.beginDate),
			(null != id)? id : "",
			duration
		);
		
		StringBuilder sb = new StringBuilder(256);
		sb.append(temp);
		// Backslashes are doubled before quotes are escaped, so a"b becomes a\"b and the added
		// backslash is not doubled again.
		if (null != param1) sb.append(", \"p1\":\"" + param1.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
		if (null != param2) sb.append(", \"p2\":\"" + param2.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
		if (null != content) {
			String tContent = content.replace("\\", "\\\\").replace("\"", "\\\"");
			sb.append(", \"o\":\"" + tContent + "\"");
		}
		sb.append("}");
		
		Logger.getInstance().info("Post Content:" + sb.toString());
		try {
			os.write(sb.toString().getBytes("UTF-8"));
		}
		catch (Exception e) {}
	}
}
