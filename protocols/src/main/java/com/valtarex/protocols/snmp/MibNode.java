package com.valtarex.protocols.snmp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A node of the MIB tree. There is one tree for the whole JVM; its root has no name,
 * the id Integer.MIN_VALUE and an empty OID. A node holds what the MIB tells of the object:
 * name, type, access, status, description, named values, constraints and table indices.
 * <p>
 * Types: 0 none, 1 integer, 2 real, 3 octets, 4 table entry, 5 table, 6/7 text,
 * 8 IP address, 9 MAC address, 255 other.
 * Status: 1 optional, 2 mandatory, 3 current, 4 deprecated, 5 obsolete.
 */
public class MibNode {
	private static final MibNode root = new MibNode(null, Integer.MIN_VALUE);

	private MibNode parent;
	private int id;
	private AsnObjectIdentifier oid;
	private String name;
	private int type;
	private boolean readable;
	private boolean writable;
	private int status;
	private String description;
	private String units;
	private String typeSymbol;
	private TreeMap children = new TreeMap();
	private Map mibs = new LinkedHashMap();
	private Map symbols = new LinkedHashMap();
	private Set constraints = new LinkedHashSet();
	private List indices = new ArrayList();

	private MibNode(MibNode parent, int id) {
		this.parent = parent;
		this.id = id;
		if (parent == null) {
			this.name = "";
			this.oid = new AsnObjectIdentifier(new int[0]);
		}
		else {
			this.name = "" + id;
			int[] parentOid = parent.oid.getOidValue();
			int[] nodeOid = new int[parentOid.length + 1];
			System.arraycopy(parentOid, 0, nodeOid, 0, parentOid.length);
			nodeOid[parentOid.length] = id;
			this.oid = new AsnObjectIdentifier(nodeOid);
		}
	}

	public static MibNode getRoot() {
		return root;
	}

	/**
	 * Returns the node of an OID, creating it and any missing ancestors.
	 * 
	 * @param    oid - OID of the node.
	 * @return   the node.
	 */
	public static MibNode getNode(AsnObjectIdentifier oid) {
		int[] arcs = oid.getOidValue();
		MibNode node = root;
		synchronized (root) {
			for (int i = 0; i < arcs.length; i++) {
				MibNode child = node.getChild(arcs[i]);
				if (child == null) {
					child = new MibNode(node, arcs[i]);
					node.children.put(Integer.valueOf(arcs[i]), child);
				}
				node = child;
			}
		}
		return node;
	}

	/**
	 * @return   the direct child with the given name, or null.
	 */
	public MibNode getChild(String name) {
		Iterator i = children.values().iterator();
		while (i.hasNext()) {
			MibNode child = (MibNode)i.next();
			if (child.name.equals(name)) {
				return child;
			}
		}
		return null;
	}

	/**
	 * @return   the direct child with the given id, or null.
	 */
	public MibNode getChild(int id) {
		return (MibNode)children.get(Integer.valueOf(id));
	}

	/**
	 * Resolves a relative path of child names joined by '.'.
	 * 
	 * @return   the node, or null if a name is not found.
	 */
	public MibNode findChild(String path) {
		MibNode node = this;
		String[] names = path.split("\\.");
		for (int i = 0; i < names.length && node != null; i++) {
			node = node.getChild(names[i]);
		}
		return node;
	}

	public int getId() {
		return id;
	}

	public MibNode getParent() {
		return parent;
	}

	public AsnObjectIdentifier getOid() {
		return oid;
	}

	/**
	 * @return   the names from the root down to this node, joined by '.'; "" for the root.
	 */
	public String getFullName() {
		if (parent == null) {
			return "";
		}
		if (parent.parent == null) {
			return name;
		}
		return parent.getFullName() + '.' + name;
	}

	/**
	 * @return   the children, ordered by id.
	 */
	public Set getChildren() {
		return new LinkedHashSet(children.values());
	}

	/**
	 * @return   the number of nodes in this subtree, this node included.
	 */
	public int getSize() {
		int size = 1;
		Iterator i = children.values().iterator();
		while (i.hasNext()) {
			size += ((MibNode)i.next()).getSize();
		}
		return size;
	}

	/**
	 * @return   the MIB modules that define this node, each with its information.
	 */
	public Map getMibs() {
		return mibs;
	}

	public void addMib(String mib, String info) {
		mibs.put(mib, info);
	}

	public void setModuleInfo(String mib, String info) {
		addMib(mib, info);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isReadable() {
		return readable;
	}

	public void setReadable(boolean readable) {
		this.readable = readable;
	}

	public boolean isWriteable() {
		return writable;
	}

	public void setWritable(boolean writable) {
		this.writable = writable;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public String getTypeSymbol() {
		return typeSymbol;
	}

	public void setTypeSymbol(String typeSymbol) {
		this.typeSymbol = typeSymbol;
	}

	/**
	 * @return   the named values, symbol to value, in the order they were added.
	 */
	public Map getSymbols() {
		return symbols;
	}

	public void addEnumValue(String symbol, Object value) {
		symbols.put(symbol, value);
	}

	public void addNamedValue(String symbol, Object value) {
		addEnumValue(symbol, value);
	}

	public void addConstraint(MibConstraint constraint) {
		constraints.add(constraint);
	}

	public Collection getConstraints() {
		return constraints;
	}

	/**
	 * Adds an index column of a table entry.
	 */
	public void addIndex(MibNode index) {
		indices.add(index);
	}

	public void setReferencedNode(MibNode index) {
		addIndex(index);
	}

	public Collection getIndicies() {
		return indices;
	}
}
