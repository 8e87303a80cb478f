/*
 * Builds, once at class load, a tree over the mapped diff algorithms in which each path adds one
 * algorithm whose version bit is not yet set, and gives every node its own DiffConfig. The static
 * block fills algorithms, then buildTree creates nodes and configs, then configs is filled by node
 * index with the default config and a null sentinel appended after them. resolve walks the tree
 * along a requested algorithm array and returns the config of the node it stops at; the accessors
 * only read this state.
 */
package com.soldanor.diff;

import com.soldanor.codec.FieldSpec;
import com.soldanor.interfaces.data.DiffAlgorithm;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/*
 * Table of diff configurations (fields + algorithms).
 * 
 * A configuration is selected by an array of algorithms.
 */
class DiffAlgorithmTable
{
    // Lookup table for the algorithm
    private static final DiffNode rootNode;

    // List of algorithms in the same order of fields bits
    private static final FieldSpec[] algorithms;

    // Table of resolved configurations, in the order their indexes are assigned
    private static final DiffConfig[] configs;

    // The index for the resolved configuration null
    private static final int sentinelIndex;

    // The default configuration
    private static final DiffConfig defaultConfig;

    static
    {
	Map<Integer,FieldSpec> specs = new HashMap<>();

	int maxIndex = -1;
	for (DiffAlgorithm algorithm : DiffAlgorithm.values())
	{
	    int index = toIndex(algorithm);
	    if (index >= 0)
	    {
		// If no field carries the algorithm and assertions are off, spec.get() throws
		// NoSuchElementException.
		Optional<FieldSpec> spec = Arrays.stream(Algorithms.fields.all).filter(a -> a.getDiffAlgorithm() == algorithm).findFirst();
		assert spec.isPresent();
		specs.put(index, spec.get());
		maxIndex = Math.max(maxIndex, index);
	    }
	}

	// Slot a holds the field for table index a, so bitFor and the tree's child slots share one
	// numbering.
	algorithms = new FieldSpec[maxIndex + 1];
	for (int a = 0; a < algorithms.length; a++)
	{
	    assert specs.containsKey(a);
	    algorithms[a] = specs.get(a);
	}

	DiffAlgorithm[] diffAlgorithms = Arrays.stream(algorithms).map(a -> a.getDiffAlgorithm()).toArray(DiffAlgorithm[]::new);

	Map<Integer,DiffConfig> configObjects = new HashMap<>();
	// Root gets an empty field list and fieldSet 0; children are visited in index order, which
	// fixes the node numbering.
	rootNode = buildTree(diffAlgorithms, configObjects, new FieldSpec[] {}, new DiffAlgorithm[] {}, 0);

	int configCount = DiffNode.countNodes();
	// With two mapped algorithms of different bits and nodes numbered in creation order: root 0,
	// [0] 1, [0][1] 2, [1] 3, [1][0] 4, giving 7 slots, default at 5 and sentinel at 6.
	configs = new DiffConfig[configCount+2];
	for (int c = 0; c < configCount; c++)
	{
	    DiffConfig config = configObjects.get(c);
	    assert DiffConfig.getIndex(config) == c;
	    configs[c] = config;
	}

	int version = 0;
	// The default config's fieldSet is the OR of the default fields' version bits.
	for (FieldSpec spec : Algorithms.fields.defaults)
	    version |= spec.getVersion();

	defaultConfig = new DiffConfig(configCount, version, Algorithms.fields.defaults, Algorithms.DEFAULT_ALGORITHMS);
	configs[configCount] = defaultConfig;

	sentinelIndex = configCount + 1;
	configs[sentinelIndex] = null;
    }

    private static final int bitFor(int index)
    {
	assert index >= 0;
	return algorithms[index].getVersion();
    }

    private static final int toIndex(DiffAlgorithm algorithm)
    {
	// Only AlgorithmIndex values 1 and 2 enter the table, as indexes 0 and 1; -1 marks an
	// algorithm left out.
	switch (AlgorithmIndex.indexes[algorithm.ordinal()])
	{
	    case 1:
		return 0;
	    case 2:
		return 1;
	    default:
		return -1;
	}
    }

    private DiffAlgorithmTable()
    {
    }

    private static DiffConfig resolve(DiffAlgorithm[] algs)
    {
	// Forced mode applies when SessionUtils reports a label; then the walk takes at most one step.
	final boolean forced = SessionUtils.label() != null;
	assert algs != null;

	DiffNode resolved = rootNode;
	int fieldSet = 0;

	for (DiffAlgorithm alg : algs)
	{
	    if ((alg == null) && forced)
		break;
	    if (alg == null)
		continue;

	    int index = toIndex(alg);
	    if ((index < 0) && forced)
		break;
	    if (index < 0)
		continue;

	    int vstamp = bitFor(index);
	    // Unforced, [B, A, B] with A at 0 and B at 1 steps to children[1], then children[0], and
	    // skips the last B because its bit is set.
	    if (((fieldSet & vstamp) != 0) && ! forced)
		continue;

	    fieldSet |= vstamp;
	    resolved = resolved.children[index];
	    assert resolved != null;

	    // Forced, the first mapped entry decides the result; a null or unmapped entry before it
	    // leaves the root config.
	    if (forced)
		break;
	}

	return configs[resolved.index];
    }

    // Build the tree with a preorder visit
    private static DiffNode buildTree(DiffAlgorithm[] allAlgs, Map<Integer,DiffConfig> configObjects, FieldSpec[] fields,
	    DiffAlgorithm[] algs, int fieldSet)
    {
	DiffNode node = new DiffNode();
	DiffConfig config = new DiffConfig(node.index, fieldSet, fields, algs);
	configObjects.put(node.index, config);

	for (DiffAlgorithm algorithm : allAlgs)
	{
	    int index = toIndex(algorithm);
	    assert index >= 0;
	    int vstamp = bitFor(index);

	    // A child exists only for an algorithm whose bit the path has not used, so paths cannot
	    // repeat a bit.
	    if ((fieldSet & vstamp) == 0)
	    {
		FieldSpec field = algorithms[index];
		FieldSpec[] newFields = Algorithms.<FieldSpec>concat(fields, field);
		DiffAlgorithm[] newAlgs = Algorithms.<DiffAlgorithm>concat(algs, algorithm);

		node.children[index] = buildTree(allAlgs, configObjects, newFields, newAlgs, fieldSet | vstamp);
	    }

	}
	return node;
    }

    static int indexOf(DiffAlgorithm algorithm)
    {
	return toIndex(algorithm);
    }

    static int bitOf(int algorithmIndex)
    {
	return bitFor(algorithmIndex);
    }

    static FieldSpec[] getAlgorithms()
    {
	return algorithms;
    }

    static int getSentinelIndex()
    {
	return sentinelIndex;
    }

    static DiffConfig[] getConfigs()
    {
	return configs;
    }

    static DiffConfig selectConfig(DiffAlgorithm[] algorithms)
    {
	return DiffAlgorithmTable.resolve(algorithms);
    }

    static DiffConfig getDefaultConfig()
    {
	return defaultConfig;
    }
}
