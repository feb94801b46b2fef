/*
 * Builds a power-of-attorney XML object tree (`Dover`) from database rows for one record id.
 * `createDover` reads the `qref_POA` row by id and fills each document section in turn. It
 * delegates the represented entity, the authorised organisation or person, and the certifying
 * party to private helpers that query `qref_JUR_PERSON` and `qref_org_up`. All helpers share one
 * `ObjectFactory` and the system `DBMS`, and run while `createDover` holds the connection lock.
 * Three flags read at construction decide whether INN and KPP values from the report file
 * properties replace the database values.
 */
package ru.priretec.courier.deploy.util;

import com.priretec.courier.util.MNSUtils;
import com.priretec.util.DBMS;
import com.priretec.util.StringTools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import ru.priretec.courier.deploy.nalog.exchange.ReportFileProperty;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover.AdrRFType;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover.Dover;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover.FIOType;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover.ObjectFactory;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover.SvFizLitso;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover.SvJurLitso;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover.SvPoln;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover.UdLichnFLType;

public class GenerateDover {

	/**
	 * Shared by every helper to create the generated XML element objects.
	 */
	public ObjectFactory	of;
	public Dover		dover;
	public int id_Poa;
	
	/**
	 * Every query in this class goes through this instance; it is obtained once, when the object
	 * is constructed.
	 */
	public DBMS dbms = DBMS.getSystemDBMS();
	
	/**
	 * The three override flags are read once, when the object is built. A settings change made
	 * after construction does not reach an existing instance. The INN and KPP flags are used by
	 * `getSvedJL`; the KPP-UP flag is used by `getSvedOrg`.
	 */
	public boolean isAddKPPInFile = MNSUtils.isAddKPPFromFile();
	public boolean isAddINNInFile = MNSUtils.isAddINNFromFile();
	public boolean isAddKPPUPInFile = MNSUtils.isAddKPPUPFromFile();
	
	public GenerateDover(int id_Poa) {
		this.id_Poa = id_Poa;
		of = new ObjectFactory();
	}
	
	/**
	 * Returns a `Dover` whose header fields and form code are always set. If no `qref_POA` row
	 * matches `id_Poa`, the document has no sub-sections. If several rows match, each row's set
	 * calls replace the sections written by the previous row.
	 */
	public Dover createDover(ReportFileProperty reportFileProperty) throws Exception {
		
		Dover dover = of.createDover();
		
		Dover.Document document = of.createDoverDocument();
		document.setKnd("1166005");
		document.setCodeNO(reportFileProperty.getKno2());
		
		Dover.Document.UchSvDov uchSvDov;
		Dover.Document.SvPredst svPredst;
		Dover.Document.SvDover svDover;
		Dover.Document.SvUpPred svedUpPred;
		Dover.Document.SvUpPred.SvPred svPred;
		Dover.Document.SvUpPred.SvPred.SvOrg svedOrg;
		
		
		String query = "SELECT * FROM qref_POA WHERE ID=?";
		// The lock covers the helper queries below as well, because they reuse the same
		// connection. The outer `finally` releases it even if a helper throws.
		dbms.lockConnection();
		
		try {
			PreparedStatement stmt = dbms.prepareStatement(query);
			try {
				stmt.setInt(1, id_Poa);
				ResultSet rs = stmt.executeQuery();
				
				try {
					while (rs.next()) {
						
						uchSvDov = of.createDoverDocumentUchSvDov();
						uchSvDov.setNomDover(rs.getString("POA_NUMBER"));
						uchSvDov.setDataNach(rs.getString("POA_DATE_START"));
						
						String value = rs.getString("POA_DATE_END");
						// The end date is optional; a null or empty value leaves `DataOkon` unset.
						if (value!=null) {
							if (value.length()>0) uchSvDov.setDataOkon(value);
						}
						document.setUchSvDov(uchSvDov);
						
						svPredst = of.createDoverDocumentSvPredst();
						// The file properties are passed here, so the represented entity's INN and
						// KPP can be replaced by the file values.
						SvJurLitso svedJL = getSvedJL(rs.getInt("PL_ID"), reportFileProperty);
						svPredst.setNPJUL(svedJL);
						document.setSvPredst(svPredst);
						
						svDover = of.createDoverDocumentSvDover();
						
						// `getInt` yields 0 for SQL NULL, so a missing type becomes `"0"`. Only
						// types `"2"` and `"3"` add a legal-entity block, built from `DOV_ID` with
						// no file overrides (null properties).
						String dovType = String.valueOf(rs.getInt("DOV_TYPE")); 
						svDover.setPrDov(dovType);
						if (dovType.equals("2") || dovType.equals("3")) {
							svedJL = getSvedJL(rs.getInt("DOV_ID"), null);
							
							if (svedJL != null) {
								Dover.Document.SvDover.SvJULFL svJLFL = of.createDoverDocumentSvDoverSvJULFL();
								svJLFL.setJUL(svedJL);
								svDover.setSvJULFL(svJLFL);
							}
						}
						document.setSvDover(svDover);
						
						svedUpPred = of.createDoverDocumentSvUpPred();
						svPred = of.createDoverDocumentSvUpPredSvPred();
						
						
						String org_id = rs.getString("ID_UP");
						// `getSvedOrg` returns null when the organisation lacks INN, name or KPP,
						// and `SvOrg` is then omitted. The natural-person block from the same
						// `org_id` is set regardless.
						svedOrg = getSvedOrg(org_id, reportFileProperty.getKppUPFromFileName());
						svPred.setSvedFizL(getSvOrgFL(org_id));
						
						if (svedOrg != null) svPred.setSvOrg(svedOrg);
						
						SvPoln svedPoln = of.createSvPoln();
						List<String> prOblPoln = new ArrayList<String>();
						// When `POL_PR99` is 1, the list is just `"99"` and the other flags are
						// ignored. Otherwise it checks columns `POL_PR1` to `POL_PR19` (i runs
						// 0..18). Each flag equal to 1 adds its number padded to two digits; for
						// example, `POL_PR7`=1 adds `"07"`.
						if (rs.getInt("POL_PR99") == 1) {
							prOblPoln.add(StringTools.padLeft("99", 2, '0'));
						} else
							for (int i = 0; i<=18; i++) {
								if ((rs.getInt("POL_PR"+(i+1))) == 1)
									prOblPoln.add(StringTools.padLeft(String.valueOf(i+1), 2, '0'));
							}
						svedPoln.setPrOblPoln(prOblPoln);
						
						List<String> okatoList = new ArrayList<String>();
						// The `break` keeps only the first non-empty column among `OKATO1` to
						// `OKATO10`. For example, `OKATO1` empty and `OKATO2`="45" gives `["45"]`.
						// If all ten are empty, the list is empty.
						for (int i = 0; i<10; i++) {
							String okato = rs.getString("OKATO"+(i+1));
							if (okato != null) {
								if (!okato.equals("")) {
									okatoList.add(okato);
									break;
								}
							}
						}
						svedPoln.setOkato(okatoList);
						
						List<SvPoln.OrgFL> svedOrgFLs = new ArrayList<SvPoln.OrgFL>();
						// Only the first index whose INN or KPP is non-empty is used. The other
						// value of that pair is copied as-is, even if null or empty.
						for (int i = 0; i<10; i++) {
							String inn = rs.getString("INN"+(i+1));
							String kpp = rs.getString("KPP"+(i+1));
							
							if ((inn != null && !inn.equals("")) || (kpp != null && !kpp.equals(""))) {
								SvPoln.OrgFL orgFL = of.createSvPolnOrgFL();
								SvPoln.OrgFL.Org org = of.createSvPolnOrgFLOrg();
								org.setInnjul(inn);
								org.setKpp(kpp);
								
								orgFL.setOrg(org);
								
								svedOrgFLs.add(orgFL);
								break;
							}
						}
						svedPoln.setOrgFL(svedOrgFLs);
						
						svedUpPred.setSvPred(svPred);
						svedUpPred.getPolnDov().add(svedPoln);
						document.setSvUpPred(svedUpPred);
						
						// The certifying party comes from `WIT_ID`. A null result (no row with
						// both first and last name) leaves `Udostov` unset.
						Dover.Document.Udostov udostov = getSvOrgan(rs.getInt("WIT_ID"));
						if (udostov != null) document.setUdostov(udostov);
					}
				}
				finally {
					rs.close();
				}
			}
			finally {
				stmt.close();
			}
		}
		finally {
			dbms.releaseConnection();
		}
		
		// These header values are set after the query, so they are present even when no row was
		// found.
		dover.setFormatVersion("5.03");
		dover.setSenderVersion("GNIVC Courier Corporation");
		
		dover.setDocument(document);
		
		return dover;
	}
	
	/**
	 * A null `reportFileProperty` disables both overrides. A file value is used only when it is
	 * non-null and its flag is true; otherwise the database column is used. If no row matches, the
	 * returned object has nothing set.
	 */
	private SvJurLitso getSvedJL(int pl_id, ReportFileProperty reportFileProperty) throws Exception {
		
		String innInFile = null;
		String kppInFile = null;
		
		if (reportFileProperty != null) {
			kppInFile = reportFileProperty.getKpp();
			innInFile = reportFileProperty.getInn();
		}
		
		String query = "SELECT * FROM qref_JUR_PERSON WHERE ID=?";
		
		PreparedStatement stmt = dbms.prepareStatement(query);
		SvJurLitso svedJL = of.createSvJurLitso();
		
		try{
			stmt.setInt(1, pl_id);
			
			ResultSet rs = stmt.executeQuery();
			try {
				while (rs.next()) {
					
					String inn = rs.getString("INN");
					if (innInFile != null && isAddINNInFile) {
						svedJL.setInnjul(innInFile);
					} else svedJL.setInnjul(inn);
					
					if (kppInFile != null && isAddKPPInFile) {
						svedJL.setKpp(kppInFile);
					} else svedJL.setKpp(rs.getString("KPP"));
						
					svedJL.setNaimOrg(rs.getString("NAME"));
					// Address and director are read from the `AD_` and `FL_` columns of the same
					// `qref_JUR_PERSON` row.
					svedJL.setAdrRF(getAddressRF(rs));
					svedJL.setSvRukOrg(getSvDirOrg(rs));
					
					String ogrn = rs.getString("OGRN");
					if (null != ogrn) {
						if (ogrn.length()>0)
							svedJL.setOgrn(ogrn);
					}
				}
			}
			finally{
				rs.close();
			}
		}
		finally{
			stmt.close();
		}
		
		return svedJL;
	}
	
	/**
	 * Reads the `AD_` columns of the row the cursor is on and does not advance it. Callers pass
	 * result sets from `qref_JUR_PERSON` and `qref_org_up`, which must therefore both have these
	 * columns. Null or empty values leave their field unset.
	 */
	private AdrRFType getAddressRF(ResultSet rs) throws Exception {
		AdrRFType adressRF = of.createAdrRFType();
		
		String	value;
		value = rs.getString("AD_INDEX");
		if (value!=null) {
			if (value.length()>0) adressRF.setIndex(value);
		}
		
		value = rs.getString("AD_REGCOD");
				// Unlike the other address parts, the region code is set even when null or empty.
				adressRF.setKodRegion(value);
		
		value = rs.getString("AD_RAYON");
		if (value!=null) {
			if (value.length()>0) adressRF.setRajon(value);
		}
		
		value = rs.getString("AD_CITY");
		if (value!=null) {
			if (value.length()>0) adressRF.setGorod(value);
		}
		
		value = rs.getString("AD_AREA");
		if (value!=null) {
			if (value.length()>0) adressRF.setNaselPunkt(value);
		}
		
		value = rs.getString("AD_STREET");
		if (value!=null) {
			if (value.length()>0) adressRF.setUlitsa(value);
		}
		
		value = rs.getString("AD_HOUSE");
		if (value!=null) {
			if (value.length()>0) adressRF.setDom(value);
		}
		
		value = rs.getString("AD_BUILD");
		if (value!=null) {
			if (value.length()>0) adressRF.setKorpus(value);
		}
		
		value = rs.getString("AD_FLAT");
		if (value!=null) {
			if (value.length()>0) adressRF.setKvart(value);
		}
		
		return adressRF;
	}
	
	private SvJurLitso.SvRukOrg getSvDirOrg(ResultSet rs) throws Exception {
		SvJurLitso.SvRukOrg svDirOrg = of.createSvJurLitsoSvRukOrg();
		
		// The director's name comes from the `FL_` columns of the legal-entity row. `FL_INN` is
		// added only when non-empty.
		svDirOrg.setFio(getFIO(rs));
		
		
		String innfl;
		innfl = rs.getString("FL_INN");
		if (innfl!=null) {
			if (innfl.length()>0) svDirOrg.setInnfl(innfl);
		}
		
		return svDirOrg;
	}
	
	/**
	 * First and last names are set as-is, null included. The patronymic is set only when
	 * non-empty.
	 */
	private FIOType getFIO(ResultSet rs) throws Exception {
		FIOType fio = of.createFIOType();
		
		fio.setImya(rs.getString("FL_FIRSTNAME"));
		fio.setFamilia(rs.getString("FL_LASTNAME"));
		
		String value = rs.getString("FL_PATRONIMICNAME"); 
				
		if (value!=null) {
			if (value.length()>0)  fio.setOtchestvo(value);
		}
		
		return fio;
	}
	
	/**
	 * Returns null as soon as a row lacks INN, name or KPP, discarding anything filled from
	 * earlier rows. With no rows, it returns an empty non-null `SvOrg`. The KPP comes from the
	 * file name only when the KPP-UP flag is on and that value is non-null.
	 */
	private Dover.Document.SvUpPred.SvPred.SvOrg getSvedOrg(String org_id, String kppUPFromFileName) throws Exception {
		String query = "SELECT * FROM qref_org_up WHERE ORG_ID=?";
		PreparedStatement stmt = dbms.prepareStatement(query);
		Dover.Document.SvUpPred.SvPred.SvOrg svedOrg = of.createDoverDocumentSvUpPredSvPredSvOrg();
		
		try{
			stmt.setString(1, org_id);
			
			ResultSet rs = stmt.executeQuery();
			try {
				while (rs.next()) {
					String inn = rs.getString("INN"); 
					String name = rs.getString("NAME"); 
					String kpp = rs.getString("KPP");
					
					// For example, INN "7700", NAME "X" and KPP "" return null.
					if (inn==null || inn.length()==0 || name==null || name.length()==0 || kpp==null || kpp.length()==0) return null;

					svedOrg.setInnJUL(inn);
					
					if (isAddKPPUPInFile && kppUPFromFileName != null) {
						svedOrg.setKpp(kppUPFromFileName);
					} else svedOrg.setKpp(kpp);

					svedOrg.setNaimOrg(name);
					
					String value = rs.getString("OGRN"); 
					if (value!=null)  {
						if (value.length()>0) svedOrg.setOgrn(value);
					}
					
					svedOrg.setAdrRF(getAddressRF(rs));
				}
			}
			finally{
				rs.close();
			}
		}
		finally{
			stmt.close();
		}
		
		return svedOrg;
	}
	
	/**
	 * Reads the `FL_` columns of the same `qref_org_up` rows that `getSvedOrg` uses. The address,
	 * name and identity-document objects are created once, before the loop. With several rows, a
	 * later non-empty value overwrites an earlier one, while an empty value keeps the earlier one.
	 * The result is never null, and its three parts are attached even when no row matched.
	 */
	private SvFizLitso getSvOrgFL(String org_id) throws Exception {
		String query = "SELECT * FROM qref_org_up WHERE ORG_ID=?";
		PreparedStatement stmt = dbms.prepareStatement(query);
		SvFizLitso orgFL = of.createSvFizLitso();
		UdLichnFLType udLichn = of.createUdLichnFLType();
		FIOType fio = of.createFIOType();
		AdrRFType adr = of.createAdrRFType();
		
		try{
			stmt.setString(1, org_id);
			
			ResultSet rs = stmt.executeQuery();
			try {
				while (rs.next()) {
					String value = rs.getString("FL_INN");
					if (value!=null) {
						if (value.length()>0) orgFL.setInnfl(value);
					}
					
					value = rs.getString("FL_OGRNIP"); 
					if (value!=null) {
						if (value.length()>0) orgFL.setOgrnip(value);
					}
					
					value = rs.getString("FL_GR"); 
					if (value!=null) {
						if (value.length()>0) orgFL.setCitizenship(value);
					}
					
					value = rs.getString("FL_DB"); 
					if (value!=null) {
						if (value.length()>0) orgFL.setDataRojd(value);
					}
					
					//---------------Адрес---------------
					value = rs.getString("FL_INDEX"); 
					if (value!=null) {
						if (value.length()>0) adr.setIndex(value);
					}
					
					value = rs.getString("FL_REGCOD"); 
						// The region code is copied unconditionally, null included.
						adr.setKodRegion(value);
					
					value = rs.getString("FL_RAYON"); 
					if (value!=null) {
						if (value.length()>0) adr.setRajon(value);
					}
					
					value = rs.getString("FL_CITY"); 
					if (value!=null) {
						if (value.length()>0) adr.setGorod(value);
					}
					
					value = rs.getString("FL_AREA"); 
					if (value!=null) {
						if (value.length()>0) adr.setNaselPunkt(value);
					}
					
					value = rs.getString("FL_STREET"); 
					if (value!=null) {
						if (value.length()>0) adr.setUlitsa(value);
					}
					
					value = rs.getString("FL_HOUSE"); 
					if (value!=null) {
						if (value.length()>0) adr.setDom(value);
					}
					
					value = rs.getString("FL_BUILD"); 
					if (value!=null) {
						if (value.length()>0) adr.setKorpus(value);
					}
					
					value = rs.getString("FL_FLAT"); 
					if (value!=null) {
						if (value.length()>0) adr.setKvart(value);
					}
					
					//-------------Имя-------------
					value = rs.getString("FL_LASTNAME"); 
					if (value!=null) {
						if (value.length()>0) fio.setFamilia(value);
					}
					
					value = rs.getString("FL_FIRSTNAME"); 
					if (value!=null) {
						if (value.length()>0) fio.setImya(value);
					}
						
					value = rs.getString("FL_PATRONIMICNAME"); 
					if (value!=null) {
						if (value.length()>0) fio.setOtchestvo(value);
					}
					
					//-------------Удостоверение-------------
					value = rs.getString("FL_KODVIDDOK"); 
					if (value!=null) {
						if (value.length()>0) udLichn.setKodVidDok(value);
					}
					
					value = rs.getString("FL_SERNOMDOK"); 
					if (value!=null) {
						if (value.length()>0) udLichn.setSerNomDok(value);
					}
					
					value = rs.getString("FL_DATADOK"); 
					if (value!=null) {
						if (value.length()>0) udLichn.setDataDok(value);
					}
					
					value = rs.getString("FL_VYDDOK"); 
					if (value!=null) {
						if (value.length()>0) udLichn.setVydDok(value);
					}
					
					value = rs.getString("FL_KODVYDDOK"); 
					if (value!=null) {
						if (value.length()>0) udLichn.setKodVydDok(value);
					}
				}
			}
			finally{
				rs.close();
			}
		}
		finally{
			stmt.close();
		}
		
		orgFL.setAdrRF(adr);
		orgFL.setFio(fio);
		orgFL.setUdLichn(udLichn);
		
		return orgFL;
	}
	

	/**
	 * Rows without a first or last name are skipped entirely. Each remaining row rebuilds the
	 * person block, so the last qualifying row wins. The organisation block keeps whatever came
	 * from the last row that also had INN, name and KPP. Returns null if no row qualified.
	 */
	private Dover.Document.Udostov getSvOrgan(int id) throws Exception{
		String query = "SELECT * FROM qref_JUR_PERSON WHERE ID=?";
		
		PreparedStatement stmt = dbms.prepareStatement(query);
		FIOType fio;
		Dover.Document.Udostov.SvFizLitz svFizLitz = null;
		Dover.Document.Udostov.SvOrgan svOrgan = null;
		
		try {
			stmt.setInt(1, id);
			
			ResultSet rs = stmt.executeQuery();
			try {
				String chNameFl;
				String chFamFl;
				String value;
						
				while (rs.next()) {
					String inn = rs.getString("INN");
					String name = rs.getString("NAME");
					String kpp = rs.getString("KPP");
					
					chNameFl = rs.getString("FL_FIRSTNAME");
					chFamFl = rs.getString("FL_LASTNAME");
					
					if (chNameFl==null || chNameFl.length()==0 || chFamFl==null || chFamFl.length()==0) continue;
					
					svFizLitz = new Dover.Document.Udostov.SvFizLitz();
					
					fio = of.createFIOType();
					fio.setFamilia(chFamFl);
					fio.setImya(chNameFl);
					value = rs.getString("FL_PATRONIMICNAME");
					if (value!=null) {
						if (value.length()>0)  fio.setOtchestvo(value);
					}
					svFizLitz.setFio(fio);
					
					svFizLitz.setAdrRF(getAddressRF(rs));
					
					value = rs.getString("FL_INN"); 
					if (value!=null) {
						if (value.length()>0) svFizLitz.setInnFL(value);
					}
					
					// A row reaching this point keeps its person block even when its organisation
					// data is incomplete.
					if (inn==null || inn.length()==0 || name==null || name.length()==0 || kpp==null || kpp.length()==0) continue;
					
					svOrgan = new Dover.Document.Udostov.SvOrgan();
					
					if (inn!=null)  {
						if (inn.length()>0) svOrgan.setInnJUL(inn);
					}
					if (kpp!=null)  {
						if (kpp.length()>0) svOrgan.setKpp(kpp);
					}
					
					if (name!=null)  {
						if (name.length()>0) svOrgan.setNaimOrg(name);
					}
					
					value = rs.getString("OGRN"); 
					if (value!=null)  {
						if (value.length()>0) svOrgan.setOgrn(value);
					}
					
				}
			}
			finally{
				rs.close();
			}
		}
		finally{
			stmt.close();
		}
		
		// `Udostov` exists only when at least one row supplied both names. The organisation block
		// is optional within it.
		if (svFizLitz!=null) {
			Dover.Document.Udostov udostov = new Dover.Document.Udostov();
			udostov.setSvFizLitz(svFizLitz);
			
			if (svOrgan!=null) 	udostov.setSvOrgan(svOrgan);
			return udostov;
		}
		else return null;
		
	}
}
