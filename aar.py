#!/usr/bin/env python3
"""AAR helper for a Maven build of an Android app (no Android SDK, no Gradle).

Run by exec-maven-plugin at generate-sources, after maven-dependency-plugin has copied
the AARs into target/aars/main (compile+runtime scope) and target/aars/test (all scopes).

  1. classes.jar (+ libs/*.jar) of every main AAR  -> target/classes
     and of every test-only AAR                     -> target/test-classes
     (both are on Maven's class paths; Maven itself puts no AAR there)
  2. res/ of every AAR with resources is copied to target/aar-res/, rewritten so that
     Debian's aapt (framework-res.apk of API 29) accepts it (see sanitize_* below)
  3. aapt packages app res + library res -> target/resources.ap_ (for Robolectric),
     writes the app package's R.java (target/generated-sources/r) and target/R.txt
  4. an R.java per library package, with the library's own symbols (its R.txt) and
     the final ids from the app's R.txt, as the Android Gradle plugin would.

usage: aar.py BASEDIR BUILDDIR FRAMEWORK_APK
"""
import os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

base, build, fw_apk = sys.argv[1:4]
j = os.path.join
ANDROID_NS = 'http://schemas.android.com/apk/res/android'
for p, u in [('android', ANDROID_NS), ('app', 'http://schemas.android.com/apk/res-auto'),
             ('tools', 'http://schemas.android.com/tools'), ('aapt', 'http://schemas.android.com/aapt'),
             ('xliff', 'urn:oasis:names:tc:xliff:document:1.2')]:
    ET.register_namespace(p, u)
MAX_API = 29  # API level of Debian's framework-res.apk
stats = {}
def count(k): stats[k] = stats.get(k, 0) + 1


def aars(kind):
    d = j(build, 'aars', kind)
    return sorted(j(d, f) for f in os.listdir(d) if f.endswith('.aar')) if os.path.isdir(d) else []


def extract_classes(aar_files, dest):
    """unzip classes.jar and libs/*.jar of the given AARs into the directory dest"""
    import io
    for aar in aar_files:
        with zipfile.ZipFile(aar) as z:
            for name in z.namelist():
                if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                    with zipfile.ZipFile(io.BytesIO(z.read(name))) as cj:
                        for e in cj.infolist():
                            n = e.filename
                            if not (e.is_dir() or n.endswith('module-info.class') or n == 'META-INF/MANIFEST.MF'):
                                cj.extract(e, dest)


# ---- framework (API 29) public resources, to drop what aapt can't resolve ----
fw = {}
out = subprocess.run(['aapt', 'dump', 'resources', fw_apk], capture_output=True, text=True).stdout
for m in re.finditer(r'spec resource 0x\w+ android:(\w+)/(\S+): flags=', out):
    fw.setdefault(m.group(1), set()).add(m.group(2))
fw_attrs = fw['attr']


def fw_ok(ref):
    """ref like '@android:color/x', '?android:attr/x', '?android:x' -> known in API 29?"""
    m = re.match(r'[@?]\*?android:(?:(\w+)/)?([\w.]+)$', ref.strip())
    if not m:
        return True
    typ = m.group(1) or 'attr'
    return m.group(2) in fw.get(typ, ()) or typ not in fw


def api_of(dirname):
    m = re.search(r'-v(\d+)(?:-|$)', dirname)
    return int(m.group(1)) if m else 0


# ---- sanitizing library resources for aapt 1 ----
macros = {}


def expand(text):
    if text and '@macro/' in text:
        for _ in range(5):
            text = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
        count('macro ref expanded')
    return text


def sanitize_values(root):
    for el in list(root):
        tag = el.tag
        if tag in ('macro', 'overlayable', 'staging-public-group', 'staging-public-group-final', 'public-group', 'public', 'java-symbol'):
            root.remove(el); count('dropped <%s>' % tag); continue
        if tag == 'id':  # aapt2 short form
            el.tag = 'item'; el.set('type', 'id')
        if el.text: el.text = expand(el.text)
        if tag == 'dimen' and (el.text or '').strip().endswith('%'):  # aapt 1: no fraction in <dimen>
            el.tag = 'item'; el.set('type', 'dimen'); el.set('format', 'fraction'); count('fraction dimen')
        if tag == 'declare-styleable':
            names = set()
            for a in list(el):
                n = a.get('name', '')
                if n in names:
                    el.remove(a); count('duplicate attr in styleable'); continue
                names.add(n)
                if n.startswith('android:') and n[8:] not in fw_attrs:
                    # keep the index the library's R.styleable expects: Foo_android_bar
                    a.set('name', 'android_' + n[8:])
                    a.set('format', 'reference|string|color|boolean|integer|float|dimension|fraction')
                    count('unknown android attr in styleable renamed')
                elif n.startswith('android:'):
                    for k in list(a.attrib):
                        if k != 'name': del a.attrib[k]
                    for c in list(a): a.remove(c)
        elif tag == 'style':
            p = el.get('parent')
            if p and not fw_ok(p):
                el.set('parent', ''); count('unknown framework parent style')
            for it in list(el):
                n = it.get('name', '')
                it.text = expand(it.text)
                if (n.startswith('android:') and n[8:] not in fw_attrs) or (it.text and not fw_ok(it.text)):
                    el.remove(it); count('style item dropped (unknown to API %d)' % MAX_API)
        elif el.text and not fw_ok(el.text):
            root.remove(el); count('value referring to unknown framework resource dropped')
        for sub in el.iter():
            if sub is not el and sub.text: sub.text = expand(sub.text)


def sanitize_xml(root):
    for el in root.iter():
        for k in list(el.attrib):
            v = el.attrib[k]
            if k.startswith('{%s}' % ANDROID_NS) and k.split('}')[1] not in fw_attrs:
                del el.attrib[k]; count('unknown android: xml attribute dropped'); continue
            v = expand(v)
            if v.startswith('@id/'):  # forward reference: aapt 1 wants the id declared first
                v = '@+id/' + v[4:]
            el.attrib[k] = v
            if not fw_ok(v):
                del el.attrib[k]; count('xml attribute referring to unknown framework resource dropped')


def copy_res(src_root, dst_root):
    for d in sorted(os.listdir(src_root)):
        if api_of(d) > MAX_API:
            count('res dir -v%d dropped' % api_of(d)); continue
        for f in os.listdir(j(src_root, d)):
            s, t = j(src_root, d, f), j(dst_root, d, f)
            os.makedirs(os.path.dirname(t), exist_ok=True)
            if not f.endswith('.xml'):
                shutil.copyfile(s, t); continue
            tree = ET.parse(s)
            (sanitize_values if d.startswith('values') else sanitize_xml)(tree.getroot())
            tree.write(t, encoding='utf-8', xml_declaration=True)


def relocate_plugin(jar):
    """kotlin-parcelize-compiler is built for the embeddable compiler (org.jetbrains.kotlin.com.intellij);
    kotlin-maven-plugin runs the plain kotlin-compiler (com.intellij): rename those references in place."""
    import struct
    if not os.path.exists(jar):
        return
    old, new = b'org/jetbrains/kotlin/com/intellij/', b'com/intellij/'
    def fix_class(data):
        out, i = bytearray(data[:10]), 10
        n = struct.unpack('>H', data[8:10])[0]
        k = 1
        sizes = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}
        while k < n:
            tag = data[i]
            if tag == 1:
                ln = struct.unpack('>H', data[i + 1:i + 3])[0]
                s = data[i + 3:i + 3 + ln].replace(old, new).replace(old.replace(b'/', b'.'), new.replace(b'/', b'.'))
                out += bytes([1]) + struct.pack('>H', len(s)) + s
                i += 3 + ln
            else:
                out += data[i:i + 1 + sizes[tag]]
                i += 1 + sizes[tag]
            k += 2 if tag in (5, 6) else 1
        return bytes(out + data[i:])
    tmp = jar + '.tmp'
    with zipfile.ZipFile(jar) as zin, zipfile.ZipFile(tmp, 'w', zipfile.ZIP_DEFLATED) as zout:
        for e in zin.infolist():
            data = zin.read(e.filename)
            if e.filename.endswith('.class'):
                data = fix_class(data)
            elif e.filename.startswith('META-INF/services/'):
                data = data.replace(b'org.jetbrains.kotlin.com.intellij.', b'com.intellij.')
            zout.writestr(e, data)
    os.replace(tmp, jar)


def main():
    relocate_plugin(j(build, 'plugins', 'kotlin-parcelize-compiler.jar'))
    main_aars = aars('main')
    main_names = {os.path.basename(a) for a in main_aars}
    test_aars = [a for a in aars('test') if os.path.basename(a) not in main_names]
    extract_classes(main_aars, j(build, 'classes'))
    extract_classes(test_aars, j(build, 'test-classes'))
    print('[aar] classes of %d main and %d test-only AARs extracted' % (len(main_aars), len(test_aars)))

    # unpack res + R.txt + manifest package of each AAR that has resources (test-only AARs too,
    # e.g. fragment-testing's theme: the resource APK serves only Robolectric)
    work = j(build, 'aar-res')
    shutil.rmtree(work, ignore_errors=True)
    libs = []  # (package, R.txt text, raw res dir)
    for a in main_aars + test_aars:
        with zipfile.ZipFile(a) as z:
            names = z.namelist()
            rtxt = z.read('R.txt').decode() if 'R.txt' in names else ''
            if not rtxt.strip():
                continue
            pkg = re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode()).group(1)
            raw = j(work, 'raw', os.path.basename(a)[:-4])
            z.extractall(raw, [n for n in names if n.startswith('res/')])
            libs.append((pkg, rtxt, j(raw, 'res')))
    # macros first (aapt 2 only): collected from every library, expanded at use sites
    for _, _, res in libs:
        for d in os.listdir(res) if os.path.isdir(res) else []:
            if d.startswith('values'):
                for f in os.listdir(j(res, d)):
                    for m in ET.parse(j(res, d, f)).getroot().iter('macro'):
                        macros[m.get('name')] = (m.text or '').strip()
    res_dirs = []
    for pkg, _, res in libs:
        if os.path.isdir(res):
            dst = res.replace(j(work, 'raw'), j(work, 'clean'))
            copy_res(res, dst)
            res_dirs.append(dst)

    gen = j(build, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    manifest = j(base, 'src', 'main', 'AndroidManifest.xml')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-I', fw_apk, '-J', gen, '--output-text-symbols', build,
           '-F', j(build, 'resources.ap_')]
    # the R packages that the code imports beside the app's own
    extra = [l.strip() for l in open(j(base, 'r-packages.txt')) if l.strip() and not l.startswith('#')]
    if extra: cmd += ['--extra-packages', ':'.join(extra)]
    app_res = j(base, 'src', 'main', 'res')
    if os.path.isdir(app_res): cmd += ['-S', app_res]  # first -S wins over the libraries' resources
    for d in res_dirs: cmd += ['-S', d]
    assets = j(base, 'src', 'main', 'assets')
    if os.path.isdir(assets): cmd += ['-A', assets]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit('[aar] aapt failed (exit %d)' % r.returncode)

    # library R classes: the library's symbols, with the final values from the app's R.txt
    final = {}
    for line in open(j(build, 'R.txt')):
        parts = line.split(' ', 3)
        final[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    app_pkg = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
    missing = 0
    by_pkg = {}  # two AARs may share a package: one R with the union of their symbols
    for pkg, rtxt, _ in libs:
        if pkg != app_pkg:
            by_pkg[pkg] = by_pkg.get(pkg, '') + rtxt + '\n'
    for pkg, rtxt in by_pkg.items():
        types, seen = {}, set()
        for line in rtxt.splitlines():
            parts = line.split(' ', 3)
            if len(parts) < 4: continue
            jt, typ, name = parts[0], parts[1], parts[2]
            if (typ, name) in seen: continue
            seen.add((typ, name))
            if (typ, name) in final:
                jt, val = final[(typ, name)]
            else:
                missing += 1
                val = '{ }' if jt == 'int[]' else '0'
            types.setdefault(typ, []).append('    public static %s%s %s = %s;' % ('' if jt == 'int[]' else 'final ', jt, name, val))
        src = ['package %s;' % pkg, '', 'public final class R {']
        for typ, fields in types.items():
            src += ['  public static final class %s {' % typ] + fields + ['  }']
        src.append('}')
        d = j(gen, *pkg.split('.'))
        os.makedirs(d, exist_ok=True)
        open(j(d, 'R.java'), 'w').write('\n'.join(src) + '\n')
    print('[aar] aapt: %d library res dirs, R for %d library packages (%d symbols not in final table -> 0)'
          % (len(res_dirs), len(by_pkg), missing))
    for k in sorted(stats): print('[aar]   %5d x %s' % (stats[k], k))


main()
