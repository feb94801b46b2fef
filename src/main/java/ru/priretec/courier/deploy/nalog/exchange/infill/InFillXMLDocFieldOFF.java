/*
 * Computes and writes the value of one named document field from MNS parser parameters, using the
 * inherited docFiledMapParameters map to find the parameter for that field. cbServiceOFF, OnDD and
 * the street, district and locality pairs get special handling; all other fields take the
 * parameter value as is.
 */
package ru.priretec.courier.deploy.nalog.exchange.infill;

public class InFillXMLDocFieldOFF extends InFillXMLDocField {

	public void infillDocFields(String field) {
		// A missing parameter becomes "", so the length check and setValue never receive null.
		String value = mns_perser.getParam(
				docFiledMapParameters.get(field)) == null? "" : mns_perser.getParam(
						docFiledMapParameters.get(field));
		// A five-character OnDD value has "." and the parameter "Год" appended. For example,
		// "01.02" becomes "01.02." followed by that parameter.
		if (field.equalsIgnoreCase("OnDD") && value.length() == 5){
			StringBuffer sb = new StringBuffer(value).append(".").append(mns_perser.getParam("Год"));
			value = sb.toString();
		}
		// The value is ignored here. The code is chosen by which parameter exists, checked in the
		// order 3, 2, 1, 4, and if none exists the field is left unchanged.
		if (field.equalsIgnoreCase("cbServiceOFF")){
			if(mns_perser.getParam("ПеречНалДекл") != null){
				doc.getField(field).setValue("3");
			}
			else if(mns_perser.getParam("ВыпОперРас") != null){
				doc.getField(field).setValue("2");
			}		
			else if(mns_perser.getParam("СпрРасБюд") != null){
				doc.getField(field).setValue("1");
			}
			else if(mns_perser.getParam("АктСвер") != null){
				doc.getField(field).setValue("4");
			}
		}
		else if(field.equalsIgnoreCase("street"))
			doc.getField(field).setValue(this.getName(value, type_street));
		else if(field.equalsIgnoreCase("cbstreet"))
			doc.getField(field).setValue(this.getType(value, type_street));

		else if(field.equalsIgnoreCase("district"))
			doc.getField(field).setValue(this.getName(value, type_district));
		else if(field.equalsIgnoreCase("cbdistrict"))
			doc.getField(field).setValue(this.getType(value, type_district));

		else if(field.equalsIgnoreCase("locality"))
			doc.getField(field).setValue(this.getName(value, type_locality));
		else if(field.equalsIgnoreCase("cblocality"))
			doc.getField(field).setValue(this.getType(value, type_locality));		
		else if(field.equalsIgnoreCase("kno2"))
			doc.getField(field).setValue(value);
		else
			doc.getField(field).setValue(value);
	}
}
