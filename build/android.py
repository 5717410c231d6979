#!/usr/bin/env python3
"""Android steps of the Maven build, run by exec-maven-plugin (pom.xml).

  android.py main     unpack the AARs (classes into target/classes, res for aapt), link resources with
                      Debian's aapt (R.java for every package, target/resources.ap_), copy the source set
                      that build/sources.txt names and compile its Kotlin with the synthetic and parcelize
                      plugins; maven-compiler-plugin compiles the Java after it.
  android.py test     compile the Kotlin tests under src/test/java into target/test-classes.
  android.py all [N]  compile all of src/main/java (and stubs/java) into scratch folders target/N-* (N: all)
                      and list the errors per file in target/N-errors.txt (run `mvn -q process-sources`
                      once before, for the class path).
"""
import hashlib, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
PKG = 'com.galdetia.dracarys_android'
OWN_PACKAGES = ['com.galdetia.commonlib', 'com.galdetia.chatmodule']
# android.support names in AARs built for Jetifier, and their AndroidX names.
JETIFY = {
    b'android/support/v4/content/ContextCompat': b'androidx/core/content/ContextCompat',
    b'android/support/v4/view/animation/FastOutSlowInInterpolator':
        b'androidx/interpolator/view/animation/FastOutSlowInInterpolator',
    b'android/support/annotation/': b'androidx/annotation/',
}


def run(cmd, **kw):
    print('+', ' '.join(cmd[:6]), '...' if len(cmd) > 6 else '', flush=True)
    return subprocess.run(cmd, **kw)


def read_cp(name):
    with open(os.path.join(T, name)) as f:
        return [p for p in f.read().strip().split(os.pathsep) if p]


def jetify(data):
    """Rewrites the Utf8 entries of a class file's constant pool by JETIFY."""
    if b'android/support/' not in data:
        return data
    out = bytearray(data[:10])
    count = int.from_bytes(data[8:10], 'big')
    pos, i = 10, 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            n = int.from_bytes(data[pos + 1:pos + 3], 'big')
            s = data[pos + 3:pos + 3 + n]
            for old, new in JETIFY.items():
                s = s.replace(old, new)
            out += bytes([1]) + len(s).to_bytes(2, 'big') + s
            pos += 3 + n
        else:
            size = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 16: 2, 19: 2, 20: 2, 15: 3}.get(tag, 4)
            out += data[pos:pos + 1 + size]
            pos += 1 + size
            if tag in (5, 6):
                i += 1
        i += 1
    return bytes(out + data[pos:])


def unpack_jar(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if name.endswith('.class') and not name.startswith('META-INF/'):
                path = os.path.join(dest, name)
                os.makedirs(os.path.dirname(path), exist_ok=True)
                with open(path, 'wb') as f:
                    f.write(jetify(z.read(name)))


def rewrite_values(text):
    """The four rewrites that let aapt v1 read res built by newer tools (shared/NOTES-build.md)."""
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)

    def styleable(m):
        seen, body = set(), m.group(2)

        def attr(a):
            name = re.search(r'name="([^"]+)"', a.group(1)).group(1)
            whole = a.group(0)
            if whole.endswith('/>'):
                if name in seen:
                    return ''
            seen.add(name)
            if name.startswith('android:'):
                whole = re.sub(r'\s+format="[^"]*"', '', whole)
            return whole
        body = re.sub(r'<attr\b([^>]*?)(?:/>|>.*?</attr>)', attr, body, flags=re.S)
        return m.group(1) + body + m.group(3)
    return re.sub(r'(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)', styleable, text, flags=re.S)


def unpack_aars(cp, classes):
    """Unpacks each AAR of the class path; returns [(package, res dir)] and the jars it holds."""
    res, jars = [], []
    for aar in cp:
        if not aar.endswith('.aar'):
            continue
        name = os.path.basename(aar)[:-4]
        dest = os.path.join(T, 'aars', name)
        fresh = not os.path.isdir(dest)
        if fresh:
            with zipfile.ZipFile(aar) as z:
                z.extractall(dest)
            for d, _, files in os.walk(os.path.join(dest, 'res')):
                for fn in files:
                    if fn.endswith('.xml'):
                        p = os.path.join(d, fn)
                        with open(p, encoding='utf-8') as f:
                            text = f.read()
                        new = text.replace('"@id/', '"@+id/')
                        if os.path.basename(d).startswith('values'):
                            new = rewrite_values(new)
                        if new != text:
                            with open(p, 'w', encoding='utf-8') as f:
                                f.write(new)
        inner = [os.path.join(dest, 'classes.jar')]
        libs = os.path.join(dest, 'libs')
        if os.path.isdir(libs):
            inner += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
        for j in inner:
            if os.path.exists(j):
                if classes:
                    unpack_jar(j, classes)
                jars.append(j)
        manifest = open(os.path.join(dest, 'AndroidManifest.xml'), encoding='utf-8').read()
        pkg = re.search(r'package="([^"]+)"', manifest).group(1)
        if os.path.isdir(os.path.join(dest, 'res')) and os.listdir(os.path.join(dest, 'res')):
            res.append((pkg, os.path.join(dest, 'res')))
    return res, jars


def link_resources(res, gen=os.path.join(T, 'r-gen'), apk=os.path.join(T, 'resources.ap_')):
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    packages = sorted({p for p, _ in res if p != PKG}) + OWN_PACKAGES
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', os.path.join(ROOT, 'src/main/AndroidManifest.xml'),
           '-S', os.path.join(ROOT, 'src/main/res')]
    for _, d in res:
        cmd += ['-S', d]
    assets = os.path.join(ROOT, 'src/main/assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['-I', FRAMEWORK, '-J', gen, '-F', apk,
            '--extra-packages', ':'.join(packages)]
    if run(cmd).returncode:
        sys.exit('aapt failed')
    return gen


def source_set(everything):
    if everything:
        return ['src/main/java', 'stubs/java']
    with open(os.path.join(ROOT, 'build/sources.txt')) as f:
        return [l.strip() for l in f if l.strip() and not l.startswith('#')]


def copy_sources(entries, dest):
    shutil.rmtree(dest, ignore_errors=True)
    skip = {os.path.join(ROOT, e[1:]) for e in entries if e.startswith('!')}
    for e in [e for e in entries if not e.startswith('!')]:
        base = 'stubs/java' if e.startswith('stubs/java') else 'src/main/java'
        src = os.path.join(ROOT, e)
        files = [src] if os.path.isfile(src) else [os.path.join(d, f) for d, _, fs in os.walk(src) for f in fs]
        for f in files:
            if f.endswith(('.kt', '.java')) and f not in skip:
                rel = os.path.relpath(f, os.path.join(ROOT, base))
                os.makedirs(os.path.dirname(os.path.join(dest, rel)), exist_ok=True)
                shutil.copy(f, os.path.join(dest, rel))


def kotlinc(sources, out, classpath, extra=()):
    kc = os.path.join(T, 'kotlinc')
    jars = [os.path.join(kc, j) for j in sorted(os.listdir(kc))]
    compiler = [j for j in jars if 'android-extensions' not in j and 'parcelize' not in j]
    synthetic = [j for j in jars if 'kotlin-android-extensions-' in j][0]
    parcelize = [j for j in jars if 'parcelize-compiler' in j][0]
    cmd = ['java', '-Xmx3g', '-cp', os.pathsep.join(compiler), 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler',
           '-d', out, '-cp', os.pathsep.join(classpath), '-jvm-target', '17', '-no-stdlib', '-no-reflect',
           '-Xskip-metadata-version-check', '-nowarn', '-Xnullability-annotations=@android.annotation:ignore',
           '-Xplugin=' + synthetic, '-Xplugin=' + parcelize,
           '-P', 'plugin:org.jetbrains.kotlin.android:package=' + PKG,
           '-P', 'plugin:org.jetbrains.kotlin.android:variant=main;' + os.path.join(ROOT, 'src/main/res'),
           *extra, *sources]
    return run(cmd, capture_output=True, text=True)


def digest(paths):
    h = hashlib.sha1()
    for top in paths:
        for d, _, fs in sorted(os.walk(top)):
            for f in sorted(fs):
                p = os.path.join(d, f)
                h.update(p.encode())
                with open(p, 'rb') as fh:
                    h.update(fh.read())
    return h.hexdigest()


def main_build(everything=False):
    classes = os.path.join(T, 'classes')
    cp = read_cp('compile.cp')
    res, jars = unpack_aars(cp, os.path.join(T, 'lib-classes'))
    shutil.copytree(os.path.join(T, 'lib-classes'), classes, dirs_exist_ok=True)
    gen = link_resources(res)
    src = os.path.join(T, 'app-src')
    copy_sources(source_set(everything), src)
    for d, _, fs in os.walk(gen):
        for f in fs:
            rel = os.path.relpath(os.path.join(d, f), gen)
            os.makedirs(os.path.dirname(os.path.join(src, rel)), exist_ok=True)
            shutil.copy(os.path.join(d, f), os.path.join(src, rel))
    classpath = [p for p in cp if not p.endswith('.aar')] + jars
    stamp = os.path.join(T, 'kotlin.stamp')
    key = digest([src, os.path.join(ROOT, 'src/main/res/layout')])
    if os.path.exists(stamp) and open(stamp).read() == key:
        print('Kotlin sources unchanged: compile skipped')
        return
    r = kotlinc([src], classes, classpath)
    sys.stdout.write(r.stdout + r.stderr)
    if r.returncode:
        sys.exit('kotlinc failed')
    with open(stamp, 'w') as f:
        f.write(key)


def test_build():
    tests = os.path.join(ROOT, 'src/test/java')
    out = os.path.join(T, 'test-classes')
    os.makedirs(out, exist_ok=True)
    cp = read_cp('test.cp')
    for aar in cp:
        if os.path.basename(aar).startswith('monitor-') and aar.endswith('.aar'):
            unpack_jar(zipfile.ZipFile(aar).extract('classes.jar', os.path.join(T, 'aars', 'monitor')), out)
    if not any(f.endswith('.kt') for _, _, fs in os.walk(tests) for f in fs):
        return
    # test-parameter-injector (from Robolectric) carries Kotlin metadata that Kotlin 1.7 cannot read
    classpath = [os.path.join(T, 'classes')] + [p for p in cp if not p.endswith('.aar') and 'testparameterinjector' not in p]
    server = os.path.join(ROOT, 'stubs/server/java')
    r = kotlinc([tests] + ([server] if os.path.isdir(server) else []), out, classpath)
    sys.stdout.write(r.stdout + r.stderr)
    if r.returncode:
        sys.exit('kotlinc (tests) failed')


def compile_all(name='all'):
    cp = read_cp('compile.cp')
    res, jars = unpack_aars(cp, None)
    gen = link_resources(res, os.path.join(T, name + '-r'), os.path.join(T, name + '.ap_'))
    src = os.path.join(T, name + '-src')
    copy_sources(source_set(True), src)
    classpath = [p for p in cp if not p.endswith('.aar')] + jars
    out = os.path.join(T, name + '-classes')
    shutil.rmtree(out, ignore_errors=True)
    r = kotlinc([src, gen], out, classpath)
    errors = {}
    for line in (r.stdout + r.stderr).splitlines():
        m = re.match(r'(.*?\.(?:kt|java)):\d+:\d+: error: (.*)', line)
        if m:
            errors.setdefault(os.path.relpath(m.group(1), src), []).append(line.split(src + '/')[-1])
    for f in sorted(errors):
        print(f'{len(errors[f]):4d}  {f}')
    print(f'{sum(map(len, errors.values()))} errors in {len(errors)} files')
    with open(os.path.join(T, name + '-errors.txt'), 'w') as fh:
        for f in sorted(errors):
            fh.write('\n'.join(errors[f]) + '\n')
    print(f'each error: target/{name}-errors.txt')


if __name__ == '__main__':
    mode = sys.argv[1] if len(sys.argv) > 1 else 'main'
    {'main': main_build, 'test': test_build, 'all': compile_all}[mode](*sys.argv[2:])
