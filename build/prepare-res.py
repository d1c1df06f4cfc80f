#!/usr/bin/env python3
"""Android resource step of the Maven build (pom.xml runs it in generate-sources).

Usage: prepare-res.py PROJECT_DIR TARGET_DIR FRAMEWORK_JAR

Takes the AARs that the pom unpacked under TARGET/aar/{main,test}/<name>/ and
- copies each AAR's res/ to TARGET/aar-res/<name>, rewriting the aapt2-era constructs that Debian's
  aapt (v1) rejects,
- merges the app manifest with the AARs' manifests into TARGET/AndroidManifest.xml,
- links src/main/res (first, so it wins) and the AARs' res/ with aapt against FRAMEWORK_JAR's
  framework resources into TARGET/resources.ap_, with the app's R.java and R.txt,
- writes each AAR package's R.java (its names from its R.txt, the ids of the app's R.txt),
- merges the assets into TARGET/assets and writes Robolectric's test_config.properties.
Everything it writes is under TARGET.
"""
import os
import re
import shutil
import subprocess
import sys
import xml.etree.ElementTree as ET

PKG = 'com.zalvavan.pimiwidget'
ANDROID_NS = '{http://schemas.android.com/apk/res/android}'
T_NS = '{http://schemas.android.com/tools}'


def libraries(aar_dir):
    """(name, folder, package) of each unpacked AAR under aar_dir, in name order."""
    out = []
    if os.path.isdir(aar_dir):
        for name in sorted(os.listdir(aar_dir)):
            folder = os.path.join(aar_dir, name)
            manifest = os.path.join(folder, 'AndroidManifest.xml')
            if os.path.isdir(folder) and os.path.isfile(manifest):
                out.append((name, folder, ET.parse(manifest).getroot().get('package')))
    return out


def copy_res(app_res, libs, dest):
    """Copies each library's res/ to dest/<name>, rewritten for aapt v1; returns the copies' folders."""
    macros, folders = {}, []
    for _, folder, _ in libs:
        for path in xml_files(os.path.join(folder, 'res')):
            for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', read(path)):
                macros[m.group(1)] = m.group(2).strip()

    def macro(m):
        value = macros[m.group(1)]
        return re.sub(r'@macro/([\w.]+)', macro, value)

    declared_ids, used_ids = set(), set()
    for name, folder, _ in libs:
        src = os.path.join(folder, 'res')
        if not os.path.isdir(src) or not os.listdir(src):
            continue
        out = os.path.join(dest, name)
        shutil.copytree(src, out)
        folders.append(out)
        for path in xml_files(out):
            # aapt v1 knows no <macro>: its value goes where @macro/ names it
            text = re.sub(r'@macro/([\w.]+)', macro, read(path))
            if os.path.basename(os.path.dirname(path)).startswith('values'):
                text = re.sub(r'<macro name="[^"]*">[^<]*</macro>\n?', '', text)
                # nor <id name=…/>, a format on a styleable's android: attr, or a dimen in percent
                text = re.sub(r'<id name=', '<item type="id" name=', text)
                text = re.sub(r'<attr [^>]*name="android:[^>]*>',
                              lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), text)
                text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                              r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
                declared_ids.update(re.findall(r'<item type="id" name="([^"]+)"', text))
            used_ids.update(re.findall(r'@id/([\w.]+)(?![\w.:])', text))
            write(path, text)
    for path in xml_files(app_res):
        used_ids.update(re.findall(r'@id/([\w.]+)(?![\w.:])', read(path)))
    missing = sorted(used_ids - declared_ids)
    if missing and folders:
        # ids that a file uses before it declares them or that nothing declares: aapt v1 wants them first
        write(os.path.join(folders[0], 'values', 'ids_added.xml'),
              '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n'
              + ''.join(f'    <item type="id" name="{i}"/>\n' for i in missing) + '</resources>\n')
    return folders


def merge_manifest(app_manifest, libs, dest):
    """The app manifest plus the libraries' permissions and components (as the Android build merges them)."""
    ET.register_namespace('android', ANDROID_NS[1:-1])
    ET.register_namespace('tools', T_NS[1:-1])
    root = ET.parse(app_manifest).getroot()
    app = root.find('application')
    names = {(e.tag, e.get(ANDROID_NS + 'name')): e for e in list(root) + list(app)}
    for _, folder, _ in libs:
        text = read(os.path.join(folder, 'AndroidManifest.xml')).replace('${applicationId}', PKG)
        lib = ET.fromstring(text)
        lib_app = lib.find('application')
        for parent, items in ((root, lib.findall('uses-permission') + lib.findall('permission')),
                              (app, list(lib_app) if lib_app is not None else [])):
            for e in items:
                key = (e.tag, e.get(ANDROID_NS + 'name'))
                if key not in names:
                    parent.append(e)
                    names[key] = e
                elif names[key].get(T_NS + 'node') != 'remove':
                    # one component in several libraries (androidx.startup's provider): join their meta-data
                    have = {m.get(ANDROID_NS + 'name') for m in names[key]}
                    names[key].extend(m for m in e if m.get(ANDROID_NS + 'name') not in have)
    # what the app marks tools:node="remove" goes, with the libraries' copies of it
    for parent in list(root.iter()):
        for e in list(parent):
            if e.get(T_NS + 'node') == 'remove':
                parent.remove(e)
    for e in root.iter():
        for k in [k for k in e.attrib if k.startswith(T_NS)]:
            del e.attrib[k]
    ET.ElementTree(root).write(dest, encoding='utf-8', xml_declaration=True)


def write_library_r(symbols_file, libs, r_dir):
    """R.java of each library package, with the library's own names (its R.txt) and the app's ids."""
    ids = {}
    for line in read(symbols_file).splitlines():
        kind, rtype, name, value = line.split(' ', 3)
        ids[rtype, name] = (kind, value)
    for _, folder, package in libs:
        r_txt = os.path.join(folder, 'R.txt')
        if package == PKG or not os.path.isfile(r_txt):
            continue
        classes = {}
        for line in read(r_txt).splitlines():
            if line.strip():
                _, rtype, name, _ = line.split(' ', 3)
                if (rtype, name) in ids:
                    kind, value = ids[rtype, name]
                    if kind == 'int[]':
                        value = 'new int[] ' + value
                    classes.setdefault(rtype, []).append(f'      public static final {kind} {name} = {value};\n')
        body = ''.join(f'   public static final class {rtype} {{\n' + ''.join(fields) + '   }\n'
                       for rtype, fields in sorted(classes.items()))
        write(os.path.join(r_dir, *package.split('.'), 'R.java'),
              f'package {package};\n\npublic final class R {{\n{body}}}\n')


def main():
    project, target, framework = sys.argv[1:4]
    main_libs = libraries(os.path.join(target, 'aar', 'main'))
    test_libs = libraries(os.path.join(target, 'aar', 'test'))
    app_res = os.path.join(project, 'src', 'main', 'res')
    res_dir = os.path.join(target, 'aar-res')
    r_dir = os.path.join(target, 'generated-sources', 'r')
    assets = os.path.join(target, 'assets')
    for d in (res_dir, r_dir, assets):
        shutil.rmtree(d, ignore_errors=True)
        os.makedirs(d)

    # the test AARs' res too: the merged manifest names their activities' themes (they use no R)
    lib_res = copy_res(app_res, main_libs + test_libs, res_dir)
    manifest = os.path.join(target, 'AndroidManifest.xml')
    merge_manifest(os.path.join(project, 'src', 'main', 'AndroidManifest.xml'), main_libs + test_libs, manifest)
    for src in [os.path.join(project, 'src', 'main', 'assets')] + [os.path.join(f, 'assets') for _, f, _ in main_libs]:
        if os.path.isdir(src):
            shutil.copytree(src, assets, dirs_exist_ok=True)

    apk = os.path.join(target, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-I', framework, '-A', assets, '-J', r_dir, '-F', apk,
           '--output-text-symbols', target, '-S', app_res]
    for folder in lib_res:
        cmd += ['-S', folder]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode:
        sys.exit('aapt failed:\n' + result.stderr)
    write_library_r(os.path.join(target, 'R.txt'), main_libs, r_dir)

    config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    write(os.path.join(config, 'test_config.properties'),
          f'android_resource_apk={apk}\nandroid_merged_manifest={manifest}\n'
          f'android_merged_assets={assets}\nandroid_custom_package={PKG}\n')


def xml_files(folder):
    for base, _, files in os.walk(folder):
        for f in files:
            if f.endswith('.xml'):
                yield os.path.join(base, f)


def read(path):
    with open(path, encoding='utf-8') as f:
        return f.read()


def write(path, text):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w', encoding='utf-8') as f:
        f.write(text)


if __name__ == '__main__':
    main()
