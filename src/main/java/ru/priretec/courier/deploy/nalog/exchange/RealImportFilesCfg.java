/*
 * Lazily created single shared map from String keys to document-type settings, reached only
 * through getInstance.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import java.util.HashMap;

// Единственный экземпляр настроек импортируемых файлов
public class RealImportFilesCfg extends HashMap<String,DocTypeXMLCfg>
{
  static private RealImportFilesCfg instance;

  private RealImportFilesCfg()
  {
  }

  static public RealImportFilesCfg getInstance()
  {
    // Created on the first call; every later call returns that same map.
    if (instance == null)
      instance = new RealImportFilesCfg();
    return instance;
  }
}
