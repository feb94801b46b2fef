/*
 * Holds the name, number and date of a power of attorney as plain strings. Both constructors set
 * the name to the fixed default, and the setters can replace any field.
 */
package ru.priretec.courier.deploy.util;

/**
 * Дополнительные данные о доверенности
 */
public class AuthorizedRepresentativeData
  {
  /**
   * Default document name given by both constructors.
   */
  private static final String NAME_OF_DOVER = "Доверенность";

  private String naimDov;

  private String numberDov;

  private String dateDov;

  /**
   * Note the argument order: the date comes before the number.
   */
  public AuthorizedRepresentativeData(String dateDov, String numberDov)
    {
    this.dateDov = dateDov;
    this.numberDov = numberDov;
    this.naimDov = NAME_OF_DOVER;
    }

  /**
   * По умолчанию
   * номер документа и его дата будут пустыми
   * @see #NAME_OF_DOVER
   */
  public AuthorizedRepresentativeData()
    {
    this.dateDov = "";
    this.numberDov = "";
    this.naimDov = NAME_OF_DOVER;
    }


  public String getNumberDov()
    {
    return numberDov;
    }

  public void setNumberDov(String numberDov)
    {
    this.numberDov = numberDov;
    }

  public String getDateDov()
    {
    return dateDov;
    }

  public void setDateDov(String dateDov)
    {
    this.dateDov = dateDov;
    }

  public String getNaimDov()
    {
    return naimDov;
    }

  public void setNaimDov(String naimDov)
    {
    this.naimDov = naimDov;
    }
  }
