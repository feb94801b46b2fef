/*
 * Implements the declaration accessors over a HashMap whose keys are the column names held in the
 * constants. fillRecord builds a new map with every key present, storing null numbers as empty
 * strings and shortening long captions. Getters parse numeric fields back from strings, and
 * setters store each value's toString. The class has no instance fields, so one instance can serve
 * any number of records.
 */
package com.priretec.mns.db;

import java.util.HashMap;
import java.util.Map;

/**
 * Вспомогательный класс к таблице деклараций. Поля, алиасы.
 *
 */
public class MNSTaxDeclaration
        implements IMNSTaxDeclaration {

    public static final String TAXPAYER_ID = "TDL_PTP_ID";
    public static final String CAPTION = "TDL_DECL_NAME";
    public static final String KND = "TDL_DECL_CODE";
    public static final String VERSION = "TDL_FORM_FORMAT";
    public static final String VARIANT = "TDL_DECL_VAR";
    public static final String TYPE = "TDL_DECL_TYPE";
    public static final String PERIOD = "TDL_PERIOD_CODE";
    public static final String PERIOD_TYPE = "TDL_PERIOD_TYPE";
    public static final String PERIOD_YEAR = "TDL_PERIOD_YEAR";
    public static final String MEAS_UNITS = "TDL_MEASURE_CODE";
    public static final String PROG_NAME = "TDL_PROG_NAME";
    public static final String ORDER = "TDL_FORM_ORDER";
    /**
     * Код налогового органа.
     */
    public static final String KNO = "kno";
    /**
     * Longest caption fillRecord stores, counting the three-dot suffix.
     */
    public static final int CAPTION_LENGTH = 100;

    @Override
    public Map<String, String> fillRecord(Long payerId, String caption, String knd, String version, Integer variant, Integer type, String period, Integer periodType, String periodYear, String measUnits, String progName, Integer order, String kno) {
        // Initial capacity 17 covers the 13 keys put below.
        Map<String, String> map = new HashMap<String, String>(17);

        // A null number is stored as an empty string rather than left out, so the map holds all 13
        // keys.
        if (null == payerId) map.put(TAXPAYER_ID, ""); else map.put(TAXPAYER_ID, payerId.toString());
        // Example: a 150-character caption becomes its first 97 characters plus "...", 100 in all;
        // a caption of exactly 100 is kept whole. The caption must not be null, since length() is
        // called on it.
        if (caption.length() > CAPTION_LENGTH) caption = caption.substring(0, CAPTION_LENGTH - 3) + "...";
        map.put(CAPTION, caption);
        map.put(KND, knd);
        map.put(VERSION, version);
        if (null == variant) map.put(VARIANT, ""); else map.put(VARIANT, variant.toString());
        if (null == type) map.put(TYPE, ""); else map.put(TYPE, type.toString());
        // String fields are stored as given, null included.
        map.put(PERIOD, period);
        if (null == periodType) map.put(PERIOD_TYPE, ""); else map.put(PERIOD_TYPE, periodType.toString());
        map.put(PERIOD_YEAR, periodYear);
        map.put(MEAS_UNITS, measUnits);
        map.put(PROG_NAME, progName);
        if (null == order) map.put(ORDER, ""); else map.put(ORDER, order.toString());
        map.put(KNO, kno);

        return map;
    }

    @Override
    public Long getTaxPayerId(Map record) {
        Object val = record.get(TAXPAYER_ID);
        // The raw Map type lets the stored value already be a Long, which is returned as is. A
        // null value returns null. Anything else is parsed from its string, so the empty string
        // that fillRecord writes for a null payer throws NumberFormatException.
        return (null == val || val instanceof Long) ? (Long) val : Long.valueOf(val.toString());
    }

    @Override
    public void setTaxPayerId(Map<String, String> record, Long val) {
        // A null val throws NullPointerException from toString, and the numeric setters below
        // behave the same way.
        record.put(TAXPAYER_ID, val.toString());
    }

    @Override
    public String getCaption(Map<String, String> record) {
        return record.get(CAPTION);
    }

    @Override
    public void setCaption(Map<String, String> record, String val) {
        record.put(CAPTION, val);
    }

    @Override
    public String getKND(Map<String, String> record) {
        return record.get(KND);
    }

    @Override
    public void setKND(Map<String, String> record, String val) {
        record.put(KND, val);
    }

    @Override
    public String getVersion(Map<String, String> record) {
        return record.get(VERSION);
    }

    @Override
    public void setVersion(Map<String, String> record, String val) {
        record.put(VERSION, val);
    }

    @Override
    public String getProgName(Map<String, String> record) {
        return record.get(PROG_NAME);
    }

    @Override
    public void setProgName(Map<String, String> record, String val) {
        record.put(PROG_NAME, val);
    }

    @Override
    public String getMeasureUnits(Map<String, String> record) {
        return record.get(MEAS_UNITS);
    }

    @Override
    public void setMeasureUnits(Map<String, String> record, String val) {
        record.put(MEAS_UNITS, val);
    }

    @Override
    public String getPeriod(Map<String, String> record) {
        return record.get(PERIOD);
    }

    @Override
    public void setPeriod(Map<String, String> record, String val) {
        record.put(PERIOD, val);
    }

    @Override
    public String getPeriodYear(Map<String, String> record) {
        return record.get(PERIOD_YEAR);
    }

    @Override
    public void setPeriodYear(Map<String, String> record, String val) {
        record.put(PERIOD_YEAR, val);
    }

    @Override
    public Integer getPeriodType(Map<String, String> record) {
        // Integer.parseInt throws NumberFormatException on null or "", so a field that fillRecord
        // stored as "" cannot be read back through this getter.
        return Integer.parseInt(record.get(PERIOD_TYPE));
    }

    @Override
    public void setPeriodType(Map<String, String> record, Integer val) {
        record.put(PERIOD_TYPE, val.toString());
    }

    @Override
    public Integer getVariant(Map<String, String> record) {
        // Same parsing as getPeriodType; an empty or missing variant throws rather than returning
        // null.
        return Integer.parseInt(record.get(VARIANT));
    }

    @Override
    public void setVariant(Map<String, String> record, Integer val) {
        record.put(VARIANT, val.toString());
    }

    @Override
    public Integer getType(Map<String, String> record) {
        return Integer.parseInt(record.get(TYPE));
    }

    @Override
    public void setType(Map<String, String> record, Integer val) {
        record.put(TYPE, val.toString());
    }

    @Override
    public Integer getOrder(Map<String, String> record) {
        // Same parsing rule; an order written as "" by fillRecord throws here.
        return Integer.parseInt(record.get(ORDER));
    }

    @Override
    public void setOrder(Map<String, String> record, Integer val) {
        record.put(ORDER, val.toString());
    }

    @Override
    public String getKNO(Map<String, String> record) {
        // Unlike the other keys, KNO is a lowercase key rather than a table column name.
        return record.get(KNO);
    }

    @Override
    public void setKno(Map<String, String> record, String val) {
        record.put(KNO, val);
    }
}
