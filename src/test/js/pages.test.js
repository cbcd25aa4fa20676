// The shared script's rules, run in the asset pages with jsdom against the stand-in server and a recording Android
const { test, before, after } = require('node:test');
const assert = require('node:assert');
const path = require('path');
const { JSDOM } = require('jsdom');
const jsonServer = require('json-server');
const datos = require('../../../stubs/server/db.js');

const ASSETS = path.join(__dirname, '../../main/assets/');
const FECHA = '2026-12-17 10:30:00';
let server;
let db;

before(() => new Promise((listo) => {
    const app = jsonServer.create();
    const router = jsonServer.router(datos());
    db = router.db;
    app.use(jsonServer.defaults({ logger: false }));
    app.use(router);
    server = app.listen(0, '127.0.0.1', listo);
}));

after(() => {
    server.closeAllConnections();
    server.close();
});

// Opens a page pointed at the test's server; its Android keeps the order id as the bridge does and records each call
async function abrir(pagina) {
    const llamadas = [];
    let pedido = '0';
    const dom = await JSDOM.fromFile(ASSETS + pagina, {
        runScripts: 'dangerously',
        resources: 'usable',
        beforeParse(window) {
            window.fetch = fetch;
            window.Android = new Proxy({}, {
                get: (android, nombre) => (...args) => {
                    llamadas.push([nombre, ...args]);
                    if (nombre === 'setPedido') pedido = args[0];
                    if (nombre === 'getPedidoInterno') return pedido;
                    if (nombre === 'getFechaCompleta') return FECHA;
                },
            });
        },
    });
    await new Promise((listo) => dom.window.addEventListener('load', listo));
    dom.window.SERVIDOR = `http://127.0.0.1:${server.address().port}/`;
    return { window: dom.window, $: (id) => dom.window.document.getElementById(id), llamadas };
}

const nombres = ($) => [...$('productos').querySelectorAll('b')].map((b) => b.textContent);

test('search keeps to the page\'s store and the text', async () => {
    const rooster = await abrir('rooster.html');
    await rooster.window.buscarTipo('producto', 'PAN');
    assert.deepStrictEqual(nombres(rooster.$), ['Pan casero']);

    const inicio = await abrir('index.html');
    await inicio.window.buscarTipo('producto', 'pan');
    assert.deepStrictEqual(nombres(inicio.$), ['Pan casero', 'Pan de molde']);
});

test('add-to-cart opens one order for the user and reuses it', async () => {
    const mercado = await abrir('mercado.html');
    mercado.window.setUsuario('1');
    await mercado.window.agregarAlCarrito(4, 45);
    await mercado.window.agregarAlCarrito(5, 110);

    const abiertos = mercado.llamadas.filter((l) => l[0] === 'setPedido');
    assert.strictEqual(abiertos.length, 1);
    const orden = db.get('pedidos').find({ id: Number(abiertos[0][1]) }).value();
    assert.strictEqual(orden.usuarioId, 1);
    assert.deepStrictEqual(db.get('lineas').filter({ pedidoId: orden.id }).map('productoId').value(), [4, 5]);
    assert.strictEqual(mercado.$('cantidad').textContent, '2');
});

test('the cart lists the lines with their total, and confirming it closes the order', async () => {
    const orden = db.get('pedidos').insert({ usuarioId: 1, estado: 'abierto' }).write();
    db.get('lineas').insert({ pedidoId: orden.id, productoId: 1, cantidad: 2, precio: 390 }).write();
    db.get('lineas').insert({ pedidoId: orden.id, productoId: 2, cantidad: 1, precio: 80 }).write();

    const carrito = await abrir('cart.html');
    carrito.window.setUsuario('1');
    carrito.window.setPedido(String(orden.id));
    await carrito.window.listarLineasPedidoCarrito(String(orden.id));
    await carrito.window.retornarUsuarioCart();
    await carrito.window.listarLineasPedido66(String(orden.id));
    assert.strictEqual(carrito.$('lineas').children.length, 2);
    assert.match(carrito.$('lineas').textContent, /2 x Pollo asado \$780/);
    assert.strictEqual(carrito.$('total').textContent, '860');
    assert.strictEqual(carrito.$('direccion').value, 'Av. Principal 123');

    await carrito.window.confirmarPedido();
    const confirmado = db.get('pedidos').find({ id: orden.id }).value();
    assert.strictEqual(confirmado.estado, 'confirmado');
    assert.strictEqual(confirmado.fecha, FECHA);
    assert.strictEqual(confirmado.direccion, 'Av. Principal 123');
    assert.deepStrictEqual(carrito.llamadas.filter((l) => l[0] === 'setPedido'), [['setPedido', '0']]);
});

test('log in alerts on a wrong password and opens the session on the right one', async () => {
    const login = await abrir('login.html');
    login.$('email').value = 'ana@example.com';
    login.$('password').value = 'otra';
    await login.window.iniciarSesion();
    assert.deepStrictEqual(login.llamadas, [['emitirAlerta', 'E-mail o contraseña incorrectos']]);

    login.$('password').value = 'gallo123';
    await login.window.iniciarSesion();
    assert.deepStrictEqual(login.llamadas[1], ['cargarSesionUsuario', '1', 'app', 'Ana Pérez', 'ana']);
});
