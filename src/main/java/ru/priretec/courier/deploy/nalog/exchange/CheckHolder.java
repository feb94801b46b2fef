/*
 * Holds one configured check: its name, class name, parameter nodes and a normalised message type.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import org.w3c.dom.NodeList;

public class CheckHolder {
		private String name;
		private String messageType;
		private String className; 
		private NodeList checkElement;
		private static final String MESSAGE_DEFOULT = "YES"; 

		public CheckHolder( String name,
				String messageType,
				String className, 
				NodeList check ){
			this.name = name;
			// The message type is reduced to two values: null or blank gives "YES", "yes" in any
			// casing gives "YES", and anything else, e.g. "no", gives "YESNO".
			this.messageType = ( messageType == null || messageType.trim().length() == 0 ) 
				? CheckHolder.MESSAGE_DEFOULT : ( messageType.equalsIgnoreCase( "YES" ) )
					? "YES" : "YESNO";
					
			this.className = className;
			this.checkElement = check;
		}

		public String getName(){
			return name;
		}
		
		public String getClassName(){
			return className;
		}
		
		public NodeList getCheckElement(){
			return checkElement;
		}
		
		public String getMessageType(){
			return messageType;
		}
	}
