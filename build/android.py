#!/usr/bin/env python3
"""Android steps that Maven has no plugin for here, run in generate-sources (see README).

1. Unpacks every AAR's classes.jar and libs/*.jar (and .kotlin_module files) into the class
   folders: main-scope AARs into target/classes, test-scope ones into target/test-classes.
2. Copies each AAR's res/, mending what Debian's aapt v1 cannot read (aapt2-only syntax).
3. Packages the app's manifest, res/ and assets/ with every AAR's res through aapt, which
   writes R.java for the app and each library package, and the resource apk Robolectric reads.
4. Compiles those R classes with javac into target/classes (the hand-kept R.java stays out).
5. Writes com/android/tools/test_config.properties for Robolectric's binary resources mode.
Each step is skipped when its inputs have not changed since the last run.
"""
import hashlib, os, re, shutil, subprocess, sys, zipfile

TARGET = os.path.abspath(sys.argv[1])
BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = os.path.join(BASE, 'src/main/AndroidManifest.xml')
RES = os.path.join(BASE, 'src/main/res')
ASSETS = os.path.join(BASE, 'src/main/assets')
ANDROID = 'http://schemas.android.com/apk/res/android'


def aars(folder):
    d = os.path.join(TARGET, 'aars', folder)
    return sorted(os.path.join(d, f) for f in os.listdir(d) if f.endswith('.aar')) if os.path.isdir(d) else []


def digest(paths):
    h = hashlib.sha256()
    for p in paths:
        if os.path.isdir(p):
            for root, dirs, files in os.walk(p):
                dirs.sort()
                for f in sorted(files):
                    fp = os.path.join(root, f)
                    h.update(fp.encode())
                    with open(fp, 'rb') as fh:
                        h.update(fh.read())
        elif os.path.isfile(p):
            h.update(p.encode())
            with open(p, 'rb') as fh:
                h.update(fh.read())
    h.update(open(__file__, 'rb').read())
    return h.hexdigest()


def up_to_date(name, key):
    stamp = os.path.join(TARGET, 'android-stamps', name)
    if os.path.exists(stamp) and open(stamp).read() == key:
        return True, stamp
    return False, stamp


def done(stamp, key):
    os.makedirs(os.path.dirname(stamp), exist_ok=True)
    with open(stamp, 'w') as f:
        f.write(key)


def unpack_jar(data, out):
    import io
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for n in jar.namelist():
            if n.endswith('/') or n.upper().startswith('META-INF/') and not n.endswith('.kotlin_module'):
                continue
            dest = os.path.join(out, n)
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            with open(dest, 'wb') as f:
                f.write(jar.read(n))


def unpack_classes(archives, out):
    for a in archives:
        with zipfile.ZipFile(a) as z:
            for n in z.namelist():
                if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar')):
                    unpack_jar(z.read(n), out)


def mend_values(text, macros):
    text = re.sub(r'<id\s+name=', '<item type="id" name=', text)
    text = re.sub(r'<item type="id" name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<macro\s+name="[^"]+">.*?</macro>', '', text, flags=re.S)
    text = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
    text = re.sub(r'<dimen\s+name="([^"]+)">(-?[0-9.]+%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)

    def styleable(m):
        body = re.sub(r'<attr\s[^>]*name="android:[^"]+"[^>]*>',
                      lambda a: re.sub(r'\s+format="[^"]*"', '', a.group(0)), m.group(0))
        # android:lStar is unknown to API 29: a local attr named android_lStar keeps the styleable's
        # field name (ColorStateListItem_android_lStar) that core's code reads.
        return body.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
    text = re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, text, flags=re.S)
    return text


def copy_res(aar, out):
    """Extracts res/ of one AAR into out, mended for aapt v1; returns its manifest package."""
    pkg = None
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        if 'AndroidManifest.xml' in names:
            pkg = re.search(rb'package="([^"]+)"', z.read('AndroidManifest.xml')).group(1).decode()
        macros = {}
        for n in names:
            if n.startswith('res/values') and n.endswith('.xml'):
                for m in re.finditer(r'<macro\s+name="([^"]+)">(.*?)</macro>', z.read(n).decode('utf-8'), re.S):
                    macros[m.group(1)] = m.group(2).strip()
        has_res = False
        for n in names:
            if not n.startswith('res/') or n.endswith('/'):
                continue
            folder = n.split('/')[1]
            v = re.search(r'-v(\d+)(-|$)', folder)
            if v and int(v.group(1)) >= 30:
                continue
            data = z.read(n)
            if n.endswith('.xml'):
                text = data.decode('utf-8')
                if folder.startswith('values'):
                    text = mend_values(text, macros)
                else:
                    text = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
                    text = text.replace('android:lStar=', 'app:android_lStar=')
                    if 'app:android_lStar=' in text and 'xmlns:app=' not in text:
                        text = re.sub(r'(<[A-Za-z-]+)', r'\1 xmlns:app="http://schemas.android.com/apk/res-auto"', text, count=1)
                data = text.encode('utf-8')
            dest = os.path.join(out, n[len('res/'):])
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            with open(dest, 'wb') as f:
                f.write(data)
            has_res = True
    return pkg, has_res


def layout_ids(dirs, out):
    """Declares every id that a layout names, so forward @id/ references resolve in aapt v1."""
    ids = set()
    for d in dirs:
        for root, _, files in os.walk(d):
            if os.path.basename(root).startswith('values'):
                continue
            for f in files:
                if f.endswith('.xml'):
                    ids.update(re.findall(r'@\+?id/([A-Za-z0-9_]+)', open(os.path.join(root, f), encoding='utf-8').read()))
    os.makedirs(os.path.join(out, 'values'), exist_ok=True)
    with open(os.path.join(out, 'values', 'ids.xml'), 'w') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for i in sorted(ids):
            f.write(f'    <item type="id" name="{i}"/>\n')
        f.write('</resources>\n')


def main():
    main_aars, all_aars = aars('main'), aars('all')
    test_aars = [a for a in all_aars if os.path.basename(a) not in {os.path.basename(m) for m in main_aars}]
    classes, test_classes = os.path.join(TARGET, 'classes'), os.path.join(TARGET, 'test-classes')

    key = digest(main_aars + test_aars)
    fresh, stamp = up_to_date('classes', key)
    if not fresh or not os.path.isdir(os.path.join(classes, 'androidx')):
        unpack_classes(main_aars, classes)
        unpack_classes(test_aars, test_classes)
        done(stamp, key)

    key = digest(main_aars + [MANIFEST, RES, ASSETS, FRAMEWORK])
    fresh, stamp = up_to_date('resources', key)
    apk = os.path.join(TARGET, 'resources.ap_')
    cfg = os.path.join(test_classes, 'com', 'android', 'tools')
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, 'test_config.properties'), 'w') as f:
        f.write(f'android_merged_manifest={MANIFEST}\nandroid_resource_apk={apk}\n'
                'android_custom_package=com.melretra.ccd\n')
    if fresh and os.path.isfile(os.path.join(classes, 'com/melretra/ccd/R.class')):
        return
    lib_res = os.path.join(TARGET, 'aar-res')
    shutil.rmtree(lib_res, ignore_errors=True)
    packages, res_dirs = [], []
    for a in main_aars:
        out = os.path.join(lib_res, os.path.basename(a)[:-4])
        pkg, has_res = copy_res(a, out)
        if pkg and pkg not in packages:
            packages.append(pkg)
        if has_res:
            res_dirs.append(out)
    ids = os.path.join(TARGET, 'aar-res', '_ids')
    layout_ids([RES] + res_dirs, ids)

    gen = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', MANIFEST, '-I', FRAMEWORK, '-J', gen, '-F', apk, '-S', RES]
    for d in res_dirs + [ids]:
        cmd += ['-S', d]
    if os.path.isdir(ASSETS):
        cmd += ['-A', ASSETS]
    if packages:
        cmd += ['--extra-packages', ':'.join(p for p in packages if p != 'com.melretra.ccd')]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit('aapt failed')

    sources = [os.path.join(root, f) for root, _, files in os.walk(gen) for f in files if f.endswith('.java')]
    listing = os.path.join(TARGET, 'android-stamps', 'r-sources.txt')
    os.makedirs(os.path.dirname(listing), exist_ok=True)
    with open(listing, 'w') as f:
        f.write('\n'.join(sources))
    subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '--release', '17', '-d', classes, '@' + listing], check=True)
    done(stamp, key)


main()
