/*
 * Holds message extension payloads, a red packet and an image description, which are turned into
 * JSON strings with Gson and parsed back. A red packet is written as a single object, while an
 * image is written as a one-element array.
 */
package jd.cdyjy.jimcore.tcp.protocol;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ExtProp implements Serializable {
	/**
	 * 红包扩展协议
	 */
	public static class RedPacket implements Serializable {

		// 红包被抢光
		public static int GRAB_FINISH = 1;

		/** 红包id **/
		public long id;
		/** 红包文字标题 **/
		public String title;
		/** 红包发送者 **/
		public String sender;
		/** 红包状态（自定义），1表示已经抢光，默认为0 **/
		public int state;
		
		public RedPacket(long id, String title, String sender){
			this.id = id;
			this.title = title;
			this.sender = sender;
			// A new packet starts unclaimed; state becomes GRAB_FINISH (1) once all of it is
			// taken.
			this.state = 0;
		}
		
		@Override
		public String toString(){
			return String.format("id=%d,title=%s,sender=%s,state=%d", id,
					title, sender, state);
		}

		/**
		 * Gson skips static fields, so GRAB_FINISH is left out and only id, title, sender and
		 * state are written.
		 */
		public String getJson() {
			Gson json = new Gson();
			return json.toJson(this);
		}

		public static RedPacket getObj(String jsonStr) {
			RedPacket obj = null;
			try {
				Gson json = new Gson();
				obj = json.fromJson(jsonStr, RedPacket.class);
			} catch (Exception e) {

			}
			// Stays null when parsing throws, so callers must check for null.
			return obj;
		}
	}
	/**
     * 	图片扩展协议
     */
	public static class ImageProp implements Serializable {
		public String name;
		public int size;
		public int w;
		public int h;
		
		public ImageProp(String name, int size, int w, int h){
			this.name = name;
			this.size = size;
			this.w = w;
			this.h = h;
		}
		
		@Override
		public String toString(){
			return String.format("name=%s,size=%d,w=%d,h=%d", name, size, w, h);
		}
		
		/**
		 * The single-element list makes the output an array, for example
		 * [{"name":"a","size":10,"w":4,"h":3}], which matches what getObj expects.
		 */
		public String getJson(){
			List<ImageProp> ls = new ArrayList<ImageProp>();
			ls.add(this);
			Gson json = new Gson();
			return json.toJson(ls);
		}
		
		public static List<ImageProp> getObj(String jsonStr){
			List<ImageProp> ls = null;
			try{
				Gson json = new Gson();
				// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
				// ImageProp items rather than maps.
				Type type = new TypeToken<List<ImageProp>>() {}.getType();
				ls = json.fromJson(jsonStr, type);
			}catch(Exception e){
				
			}
			return ls;
		}
	}
	
}
