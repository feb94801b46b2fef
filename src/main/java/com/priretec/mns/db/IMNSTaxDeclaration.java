/*
 * Accessor contract for a tax declaration record held as a map from string keys to string values.
 * fillRecord builds a whole record from typed values, and paired getters and setters read or write
 * one field each. Numeric fields are exposed as Long or Integer, so implementations convert them
 * to and from strings. The interface holds no record of its own: every call is given the map to
 * work on.
 */
package com.priretec.mns.db;

import java.util.Map;

/**
 * Вспомогательный интерфейс к Декларациям.
 */
public interface IMNSTaxDeclaration {
    /**
     * Сформировать запись из значений полей.
     *
     * @param payerId
     * @param caption
     * @param knd
     * @param version
     * @param variant
     * @param type
     * @param period
     * @param periodType
     * @param periodTypeYear
     * @param measUnits
     * @param progName
     * @param order
     * @param kno
     *
     */
    Map<String, String> fillRecord(
            Long payerId, String caption, String knd, String version, Integer variant, Integer type,
            String period, Integer periodType, String periodTypeYear, String measUnits, String progName,
            Integer order, String kno
    );

    /**
     * Each field has a getter and a setter that take the record map as their first argument; the
     * key used for each field is left to the implementation.
     */
    Long getTaxPayerId(Map<String, String> record);

    void setTaxPayerId(Map<String, String> record, Long val);

    String getCaption(Map<String, String> record);

    void setCaption(Map<String, String> record, String val);

    String getKND(Map<String, String> record);

    void setKND(Map<String, String> record, String val);

    String getVersion(Map<String, String> record);

    void setVersion(Map<String, String> record, String val);

    String getProgName(Map<String, String> record);

    void setProgName(Map<String, String> record, String val);

    String getMeasureUnits(Map<String, String> record);

    void setMeasureUnits(Map<String, String> record, String val);

    String getPeriod(Map<String, String> record);

    void setPeriod(Map<String, String> record, String val);

    String getPeriodYear(Map<String, String> record);

    void setPeriodYear(Map<String, String> record, String val);

    /**
     * The Integer-typed fields are stored as strings in the map, so the implementation handles the
     * conversion in both directions.
     */
    Integer getPeriodType(Map<String, String> record);

    void setPeriodType(Map<String, String> record, Integer val);

    Integer getVariant(Map<String, String> record);

    void setVariant(Map<String, String> record, Integer val);

    Integer getType(Map<String, String> record);

    void setType(Map<String, String> record, Integer val);

    Integer getOrder(Map<String, String> record);

    void setOrder(Map<String, String> record, Integer val);

    String getKNO(Map<String, String> record);

    void setKno(Map<String, String> record, String val);

}
