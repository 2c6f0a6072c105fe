/*
 * XMLTransformFile collects the database objects of an XML transfer. It groups tables, views,
 * sequences, synonyms, procedures, functions, packages, classes and types by schema name in one
 * map per kind, and keeps schemas, directories and contexts in plain lists. Each add method
 * rejects null, creates a schema's list on first use and appends to it. Getters either flatten one
 * map across all schemas or return one schema's entries, in both cases as a new array. The
 * document held by the base class is treated as an XMLStreamReader. nextTable advances it to each
 * Rows element and records that element's attributes; reset clears the collections and closes the
 * reader. A Cipher and a salt travel with the object.
 */
package com.norrolix.dts.core.model;

import com.norrolix.common.xml.XMLStreamReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.xml.stream.XMLStreamConstants;

public final class XMLTransformFile extends TransformFile {
	private static final long serialVersionUID = 3839255829063482198L;

	/**
	 * Schema names in the order they were added; addSchema drops repeats.
	 */
	private List<String> schemas = new ArrayList<String>(3);

	/**
	 * Table Map集合 Key为Schema Name Value为该SCHEMA名下的 Table集合
	 */
	private Map<String, List<Table>> tableMap = new HashMap<String, List<Table>>();

	/**
	 * View Map集合 Key为Schema Name Value为该SCHEMA名下的 View集合
	 */
	private Map<String, List<Table>> viewMap = new HashMap<String, List<Table>>();

	/**
	 * Sequence Map集合, Key为Schema Name Value为该SCHEMA名下的Sequence集合
	 */
	private Map<String, List<Sequence>> sequenceMap = new HashMap<String, List<Sequence>>(2);

	/**
	 * Synonym Map集合, Key为Schema Name Value为该SCHEMA名下的Synonym集合
	 */
	private Map<String, List<Synonym>> synonymMap = new HashMap<String, List<Synonym>>(2);

	/**
	 * Procedure Map集合, Key为Schema Name Value为该SCHEMA名下的Procedure集合
	 */
	private Map<String, List<Procedure>> procedureMap = new HashMap<String, List<Procedure>>(5);

	/**
	 * Function Map集合, Key为Schema Name Value为该SCHEMA名下的Function集合
	 */
	private Map<String, List<Procedure>> functionMap = new HashMap<String, List<Procedure>>(5);

	/**
	 * Package Map集合, Key为Schema Name Value为该SCHEMA名下的Package集合
	 */
	private Map<String, List<DMPackage>> packageMap = new HashMap<String, List<DMPackage>>(5);

	/**
	 * Class Map集合, Key为Schema Name Value为该SCHEMA名下的Class集合
	 */
	private Map<String, List<DMClass>> classMap = new HashMap<String, List<DMClass>>(5);
	/**
	 * type集合, Key为Schema Name Value为该SCHEMA名下的type集合
	 */
	private Map<String, List<DMType>> typeMap = new HashMap<String, List<DMType>>(5);
	
	/**
	 * Directories and contexts reject only null, so the same object can appear more than once.
	 */
	private List<Directory> directorys = new ArrayList<Directory>(3);

	private List<Context> contexts = new ArrayList<Context>(3);

	/**
	 * Both arrays stay null until a setter or reset assigns them; reset sets empty arrays.
	 */
	private Table[] unselectedTables;
	private String[] unselectedSchemas;

	/**
	 * These four fields describe the Rows element most recently reached by nextTable. They hold
	 * only the latest table's values.
	 */
	private String dataFile;
	private String nextSchema;
	private String nextTable;
	private boolean saveLobInSeperateFile;
	
	/**
	 * Held and returned by reference, so a caller that changes the array changes this object's
	 * salt.
	 */
	private byte[] salt;

	/**
	 * Being transient, the Cipher is skipped by Java serialization and is null after an object is
	 * deserialized.
	 */
	private transient Cipher cipher;

	public XMLTransformFile() {
	}

	@Override
	public String getDefaultFileSuffix() {
		return ".xml";
	}

	public void addSchema(String schema) {
		// List.contains is a linear scan. A null name is accepted once, like any other value.
		if (!schemas.contains(schema))
			schemas.add(schema);
	}

	public void addDirectory(Directory directory) {
		if (directory == null)
			return;
		directorys.add(directory);
	}

	public void addContext(Context context) {
		if (context == null)
			return;
		contexts.add(context);
	}

	public void addTable(Table table) {
		// The table's schema name is the map key. Tables whose schema name is null are grouped
		// under the null key, which HashMap allows. Repeats are not checked, so adding the same
		// table twice lists it twice. The other add methods below follow the same pattern for
		// their own kind.
		if (table == null)
			return;
		List<Table> tables = tableMap.get(table.getSchemaName());
		if (tables == null) {
			tables = new ArrayList<>();
			tableMap.put(table.getSchemaName(), tables);
		}
		tables.add(table);
	}

	public void addView(Table view) {
		if (view == null)
			return;
		List<Table> views = viewMap.get(view.getSchemaName());
		if (views == null) {
			views = new ArrayList<Table>(5);
			viewMap.put(view.getSchemaName(), views);
		}
		views.add(view);
	}

	public void addProcedure(Procedure p) {
		if (p == null)
			return;
		List<Procedure> procedures = procedureMap.get(p.getSchemaName());
		if (procedures == null) {
			procedures = new ArrayList<Procedure>(5);
			procedureMap.put(p.getSchemaName(), procedures);
		}
		procedures.add(p);
	}

	public void addFunction(Procedure f) {
		if (f == null)
			return;
		List<Procedure> functions = functionMap.get(f.getSchemaName());
		if (functions == null) {
			functions = new ArrayList<Procedure>(5);
			functionMap.put(f.getSchemaName(), functions);
		}
		functions.add(f);
	}

	public void addPackage(DMPackage p) {
		if (p == null)
			return;
		List<DMPackage> packages = packageMap.get(p.getSchemaName());
		if (packages == null) {
			packages = new ArrayList<>(5);
			packageMap.put(p.getSchemaName(), packages);
		}
		packages.add(p);
	}

	public void addClass(DMClass p) {
		if (p == null)
			return;
		List<DMClass> classes = classMap.get(p.getSchemaName());
		if (classes == null) {
			classes = new ArrayList<>(5);
			classMap.put(p.getSchemaName(), classes);
		}
		classes.add(p);
	}

	public void addType(DMType p) {
		if (p == null)
			return;
		List<DMType> classes = typeMap.get(p.getSchemaName());
		if (classes == null) {
			classes = new ArrayList<>(5);
			typeMap.put(p.getSchemaName(), classes);
		}
		classes.add(p);
	}

	public void addSequence(Sequence seq) {
		if (seq == null)
			return;
		List<Sequence> sequences = sequenceMap.get(seq.getSchemaName());
		if (sequences == null) {
			sequences = new ArrayList<Sequence>(2);
			sequenceMap.put(seq.getSchemaName(), sequences);
		}
		sequences.add(seq);
	}

	public void addSynonym(Synonym synonym) {
		if (synonym == null)
			return;
		List<Synonym> synonyms = synonymMap.get(synonym.getSchemaName());
		if (synonyms == null) {
			synonyms = new ArrayList<Synonym>(2);
			synonymMap.put(synonym.getSchemaName(), synonyms);
		}
		synonyms.add(synonym);
	}

	public String[] getSchemas() {
		// The array is new, so callers cannot change the list through it.
		return schemas.toArray(new String[schemas.size()]);
	}

	public Directory[] getDirectories() {
		return directorys.toArray(new Directory[directorys.size()]);
	}

	public Context[] getContexts() {
		return contexts.toArray(new Context[contexts.size()]);
	}

	public Table[] getTables() {
		// Order within a schema follows the addTable calls. Order across schemas follows HashMap
		// iteration, not the order in which schemas first appeared.
		List<Table> tables = new ArrayList<Table>();
		for (List<Table> tableList : tableMap.values()) {
			tables.addAll(tableList);
		}
		return tables.toArray(new Table[tables.size()]);
	}

	public Table[] getTables(String schema) {
		// An unknown or never-added schema gives an empty array, never null. The per-schema
		// getters for the other kinds behave the same way.
		List<Table> tables = tableMap.get(schema);
		if (tables != null)
			return tables.toArray(new Table[tables.size()]);
		return new Table[0];
	}

	public Table[] getViews() {
		List<Table> views = new ArrayList<Table>();
		for (List<Table> viewList : viewMap.values()) {
			views.addAll(viewList);
		}
		return views.toArray(new Table[views.size()]);
	}

	public Table[] getViews(String schema) {
		List<Table> views = viewMap.get(schema);
		if (views != null)
			return views.toArray(new Table[views.size()]);
		return new Table[0];
	}

	public Sequence[] getSequences() {
		List<Sequence> sequences = new ArrayList<Sequence>();
		for (List<Sequence> seqList : sequenceMap.values()) {
			sequences.addAll(seqList);
		}
		return sequences.toArray(new Sequence[sequences.size()]);
	}

	public Sequence[] getSequences(String schema) {
		List<Sequence> sequences = sequenceMap.get(schema);
		if (sequences != null)
			return sequences.toArray(new Sequence[sequences.size()]);
		return new Sequence[0];
	}

	public Synonym[] getSynonyms() {
		List<Synonym> synonyms = new ArrayList<Synonym>();
		for (List<Synonym> seqList : synonymMap.values()) {
			synonyms.addAll(seqList);
		}
		return synonyms.toArray(new Synonym[synonyms.size()]);
	}

	public Synonym[] getSynonyms(String schema) {
		List<Synonym> synonyms = synonymMap.get(schema);
		if (synonyms != null)
			return synonyms.toArray(new Synonym[synonyms.size()]);
		return new Synonym[0];
	}

	public Procedure[] getProcedures() {
		List<Procedure> procedures = new ArrayList<Procedure>();
		for (List<Procedure> procs : procedureMap.values()) {
			procedures.addAll(procs);
		}
		return procedures.toArray(new Procedure[procedures.size()]);
	}

	public Procedure[] getProcedures(String schema) {
		List<Procedure> procedures = procedureMap.get(schema);
		if (procedures != null)
			return procedures.toArray(new Procedure[procedures.size()]);
		return new Procedure[0];
	}

	public Procedure[] getFunctions() {
		List<Procedure> functions = new ArrayList<Procedure>();
		for (List<Procedure> funs : functionMap.values()) {
			functions.addAll(funs);
		}
		return functions.toArray(new Procedure[functions.size()]);
	}

	public Procedure[] getFunctions(String schema) {
		List<Procedure> functions = functionMap.get(schema);
		if (functions != null)
			return functions.toArray(new Procedure[functions.size()]);
		return new Procedure[0];
	}

	public DMPackage[] getPackages() {
		List<DMPackage> packages = new ArrayList<>();
		for (List<DMPackage> packs : packageMap.values()) {
			packages.addAll(packs);
		}
		return packages.toArray(new DMPackage[packages.size()]);
	}

	public DMPackage[] getPackages(String schema) {
		List<DMPackage> packages = packageMap.get(schema);
		if (packages != null)
			return packages.toArray(new DMPackage[packages.size()]);
		return new DMPackage[0];
	}

	public DMClass[] getClasses() {
		List<DMClass> classes = new ArrayList<>();
		for (List<DMClass> clses : classMap.values()) {
			classes.addAll(clses);
		}
		return classes.toArray(new DMClass[classes.size()]);
	}

	public DMClass[] getClasses(String schema) {
		List<DMClass> classes = classMap.get(schema);
		if (classes != null)
			return classes.toArray(new DMClass[classes.size()]);
		return new DMClass[0];
	}
	
	public DMType[] getTypes() {
		List<DMType> classes = new ArrayList<>();
		for (List<DMType> clses : typeMap.values()) {
			classes.addAll(clses);
		}
		return classes.toArray(new DMType[classes.size()]);
	}

	public DMType[] getTypes(String schema) {
		List<DMType> types = typeMap.get(schema);
		if (types != null)
			return types.toArray(new DMType[types.size()]);
		return new DMType[0];
	}

	public void reset() {
		// Every collection is cleared, but dataFile, nextSchema, nextTable, the LOB flag, cipher
		// and salt keep their values.
		schemas.clear();
		tableMap.clear();
		sequenceMap.clear();
		synonymMap.clear();
		viewMap.clear();
		procedureMap.clear();
		functionMap.clear();
		packageMap.clear();
		classMap.clear();
		typeMap.clear();
		directorys.clear();
		contexts.clear();
		unselectedSchemas = new String[0];
		unselectedTables = new Table[0];
		// Any document that is set must be an XMLStreamReader, or the cast throws.
		if (this.getDocument() != null) {
			XMLStreamReader xmlStreamReader = (XMLStreamReader) this.getDocument();
			xmlStreamReader.close();
		}
	}

	/**
	 * 定位到下一个表的Rows元素并读取其属性，文档结束时关闭流
	 */
	public void nextTable() {
		// Requires the document to be a non-null XMLStreamReader; null fails at hasNext.
		XMLStreamReader xmlStreamReader = (XMLStreamReader) this.getDocument();
		// The loop stops right after the first Rows start element, leaving the reader positioned
		// at it. If no Rows element remains, the loop runs to the document end and closes the
		// reader, and the fields keep the previous call's values.
		while (xmlStreamReader.hasNext()) {
			int eventType = xmlStreamReader.next();
			if (eventType == XMLStreamConstants.START_ELEMENT) {
				String elementName = xmlStreamReader.getLocalName();
				if ("Rows".equalsIgnoreCase(elementName)) {
					// The flag records whether this Rows element named a dataFile. Without it,
					// dataFile would carry over from an earlier table. Example: table A has
					// dataFile="a.dat" and table B has none, so after the call that reaches B,
					// dataFile is null, not "a.dat".
					boolean seperateFile = false;
					saveLobInSeperateFile = false;// 每次获取下一个表都重置此值
					// Attribute names match ignoring case. nextSchema and nextTable change only
					// when their attribute is present, so a Rows element that lacks one keeps the
					// earlier value.
					for (int i = 0; i < xmlStreamReader.getAttributeCount(); i++) {
						String attributeName = xmlStreamReader.getAttributeLocalName(i);
						String attributeValue = xmlStreamReader.getAttributeValue(i);
						if ("Schema".equalsIgnoreCase(attributeName)) {
							nextSchema = attributeValue;
						} else if ("Table".equalsIgnoreCase(attributeName)) {
							nextTable = attributeValue;
						} else if ("dataFile".equalsIgnoreCase(attributeName)) {
							dataFile = attributeValue;
							seperateFile = true;
						} else if ("saveLobInSeperateFile"
								.equalsIgnoreCase(attributeName)) {
							// Boolean.parseBoolean returns true only for "true" in any case. Every
							// other value, including an empty one, gives false.
							saveLobInSeperateFile = Boolean.parseBoolean(attributeValue);
						}
					}
					if (!seperateFile)
						dataFile = null;
					break;
				}
			} else if (eventType == XMLStreamConstants.END_DOCUMENT) {
				xmlStreamReader.close();
			}
		}
	}

	public String[] getUnselectedSchemas() {
		return unselectedSchemas;
	}

	public void setUnselectedSchemas(String[] unselectedSchemas) {
		this.unselectedSchemas = unselectedSchemas;
	}

	public Table[] getUnselectedTables() {
		return unselectedTables;
	}

	public void setUnselectedTables(Table[] unselectedTables) {
		this.unselectedTables = unselectedTables;
	}

	public String getDataFile() {
		return dataFile;
	}

	public void setDataFile(String dataFile) {
		this.dataFile = dataFile;
	}

	public String getNextSchema() {
		return nextSchema;
	}

	public void setNextSchema(String nextSchema) {
		this.nextSchema = nextSchema;
	}

	public String getNextTable() {
		return nextTable;
	}

	public void setNextTable(String nextTable) {
		this.nextTable = nextTable;
	}

	public boolean isSaveLobInSeperateFile() {
		return saveLobInSeperateFile;
	}

	public void setSaveLobInSeperateFile(boolean saveLobInSeperateFile) {
		this.saveLobInSeperateFile = saveLobInSeperateFile;
	}

	public Cipher getCipher() {
		return this.cipher;
	}

	public void setCipher(Cipher cipher) {
		this.cipher = cipher;
	}

	public byte[] getSalt() {
		return salt;
	}

	public void setSalt(byte[] salt) {
		this.salt = salt;
	}

	@Override
	protected TransformFile create() {
		return new XMLTransformFile();
	}

	@Override
	public TransformFile copyTo() {
		// The cast requires the base copy to come back as an XMLTransformFile. The unselected
		// arrays, salt and Cipher are passed by reference, so copy and source share them. The
		// per-schema collections and schema, directory and context lists are not set here.
		XMLTransformFile xml = (XMLTransformFile) super.copyTo();
		xml.setUnselectedSchemas(this.getUnselectedSchemas());
		xml.setUnselectedTables(this.getUnselectedTables());
		xml.setDataFile(this.getDataFile());
		xml.setNextSchema(this.getNextSchema());
		xml.setNextTable(this.getNextTable());
		xml.setSaveLobInSeperateFile(this.isSaveLobInSeperateFile());
		xml.setCipher(this.getCipher());
		xml.setSalt(this.getSalt());
		return xml;
	}
}
