package com.valtarex.protocols.snmp;

/**
 * A MIB object name as a caller gave it, resolved to its OID and to the deepest
 * node of the MIB tree on that OID. References are ordered by OID.
 */
public class MibNodeRef implements Comparable {
	private String name;
	private AsnObjectIdentifier oid;
	private MibNode node;

	/**
	 * @param    base - the root for a full name, else the node a relative name starts from.
	 * @param    name - the name; a relative name is child names, then numeric arcs, joined by '.'.
	 * @throws   ExceptionUnknownMibName - if the name cannot be resolved.
	 */
	public MibNodeRef(MibNode base, String name) throws ExceptionUnknownMibName {
		this.name = name;
		if (base == MibNode.getRoot()) {
			this.oid = Mib.NameToOid(name);
		}
		else {
			String[] parts = split(name);
			MibNode found = base;
			int n = 0;
			while (n < parts.length && found.getChild(parts[n]) != null) {
				found = found.getChild(parts[n++]);
			}
			this.oid = append(found.getOid(), parts, n, name);
		}
		this.node = deepestNode(this.oid);
	}

	/**
	 * @param    prefix - OID the name continues, may be null.
	 * @param    name - numeric arcs joined by '.'.
	 * @throws   ExceptionUnknownMibName - if an arc is not a number.
	 */
	public MibNodeRef(AsnObjectIdentifier prefix, String name) throws ExceptionUnknownMibName {
		this.name = name;
		this.oid = append(prefix, split(name), 0, name);
		this.node = deepestNode(this.oid);
	}

	private static String[] split(String name) {
		return name.replace('[', '.').replace("]", "").split("\\.");
	}

	private static AsnObjectIdentifier append(AsnObjectIdentifier prefix, String[] arcs, int from, String name)
			throws ExceptionUnknownMibName {
		int[] head = (prefix == null) ? new int[0] : prefix.getOidValue();
		int[] oid = new int[head.length + arcs.length - from];
		System.arraycopy(head, 0, oid, 0, head.length);
		for (int i = from; i < arcs.length; i++) {
			try {
				oid[head.length + i - from] = Integer.parseInt(arcs[i]);
			}
			catch (NumberFormatException ex) {
				throw new ExceptionUnknownMibName(name);
			}
		}
		return new AsnObjectIdentifier(oid);
	}

	private static MibNode deepestNode(AsnObjectIdentifier oid) {
		MibNode node = MibNode.getRoot();
		int[] arcs = oid.getOidValue();
		for (int i = 0; i < arcs.length && node.getChild(arcs[i]) != null; i++) {
			node = node.getChild(arcs[i]);
		}
		return node;
	}

	public static AsnObjectIdentifier getOid(MibNodeRef ref) {
		return ref.oid;
	}

	public static MibNode getNode(MibNodeRef ref) {
		return ref.node;
	}

	public static String getName(MibNodeRef ref) {
		return ref.name;
	}

	/**
	 * @return   <code>true</code> for a table, a table entry or a column, named without an instance.
	 */
	public static boolean isTable(MibNodeRef ref) {
		MibNode node = ref.node;
		boolean table = node.getType() == 5 || node.getType() == 4
				|| (node.getParent() != null && node.getParent().getType() == 4);
		return table && ref.oid.getOidValue().length == node.getOid().getOidValue().length;
	}

	/**
	 * Makes the key of a value a table walk returned: the names of the nodes below the
	 * referenced node, joined by '.', then the remaining arcs, joined by '.', in brackets.
	 * 
	 * @param    ref - the reference walked.
	 * @param    oid - the OID returned.
	 * @return   the key, or null if the OID is outside the reference's subtree.
	 */
	public static String getKey(MibNodeRef ref, AsnObjectIdentifier oid) {
		int[] base = ref.oid.getOidValue();
		int[] arcs = oid.getOidValue();
		if (arcs.length <= base.length) {
			return null;
		}
		for (int i = 0; i < base.length; i++) {
			if (arcs[i] != base[i]) {
				return null;
			}
		}
		StringBuffer path = new StringBuffer();
		MibNode node = ref.node;
		int n = base.length;
		while (n < arcs.length - 1 && node.getChild(arcs[n]) != null) {
			node = node.getChild(arcs[n++]);
			path.append(path.length() == 0 ? "" : ".").append(node.getName());
		}
		StringBuffer index = new StringBuffer();
		for (; n < arcs.length; n++) {
			index.append(index.length() == 0 ? "" : ".").append(arcs[n] & 0xFFFFFFFFL);
		}
		return path + "[" + index + "]";
	}

	/**
	 * Orders by OID, arc by arc; a prefix comes first.
	 */
	@Override
	public int compareTo(Object o) {
		int[] arcs = oid.getOidValue();
		int[] other = ((MibNodeRef)o).oid.getOidValue();
		for (int i = 0; i < arcs.length && i < other.length; i++) {
			if (arcs[i] != other[i]) {
				return Integer.compareUnsigned(arcs[i], other[i]);
			}
		}
		return arcs.length - other.length;
	}
}
