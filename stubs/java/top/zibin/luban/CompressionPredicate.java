// Stand-in for Luban (top.zibin.luban), which no registry serves: says which paths to compress.
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
