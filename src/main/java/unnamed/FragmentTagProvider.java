package unnamed;

/**
 * A fragment that names the tag it is shown under.
 */
public interface FragmentTagProvider {
    String getFragmentTag();
}
