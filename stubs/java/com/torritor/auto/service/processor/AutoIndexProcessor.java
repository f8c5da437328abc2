// Stand-in for the maker's auto-service library (com.torritor.auto.service): its compile-time indexer.
package com.torritor.auto.service.processor;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.tools.Diagnostic;
import javax.tools.FileObject;
import javax.tools.StandardLocation;

/**
 * 收集所有带 @SyInnerMapKey 或 @SyInnerObject 的类，
 * 在最后一轮把它们的二进制类名（每行一个）写入 CLASS_OUTPUT 下的 META-INF/sy-auto/index，供 Auto 在运行时读取。
 */
public class AutoIndexProcessor extends AbstractProcessor {
    static final String INDEX = "META-INF/sy-auto/index";
    private static final Set<String> TYPES = new HashSet<>(Arrays.asList(
            "com.torritor.auto.service.event.SyInnerMapKey",
            "com.torritor.auto.service.event.SyInnerObject"));

    private final Set<String> names = new TreeSet<>();

    @Override
    public Set<String> getSupportedAnnotationTypes() {
        return TYPES;
    }

    @Override
    public SourceVersion getSupportedSourceVersion() {
        return SourceVersion.latestSupported();
    }

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        for (TypeElement annotation : annotations) {
            if (!TYPES.contains(annotation.getQualifiedName().toString())) continue;
            for (Element element : roundEnv.getElementsAnnotatedWith(annotation)) {
                if (element instanceof TypeElement) {
                    names.add(processingEnv.getElementUtils().getBinaryName((TypeElement) element).toString());
                }
            }
        }
        if (roundEnv.processingOver() && !names.isEmpty()) {
            write();
        }
        return false;
    }

    private void write() {
        try {
            FileObject file = processingEnv.getFiler().createResource(StandardLocation.CLASS_OUTPUT, "", INDEX);
            try (Writer writer = file.openWriter()) {
                for (String name : names) {
                    writer.write(name);
                    writer.write('\n');
                }
            }
        } catch (IOException e) {
            processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, "write " + INDEX + " failed: " + e);
        }
    }
}
